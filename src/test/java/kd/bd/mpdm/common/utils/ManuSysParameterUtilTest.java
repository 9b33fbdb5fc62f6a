/*
 * Checks the lookups of ManuSysParameterUtil against parameters saved in the in-memory
 * mpdm_manusystem store. save builds a parameter header with its enable flag and its entry rows
 * under entryentity. entry builds one row of key, value, domain and enabled flag. Each test saves
 * its rows first, then compares what the lookups return, with and without a memo map.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Each test stores parameters under numbers of its own, so the shared store needs no reset.
 */
class ManuSysParameterUtilTest {

    private static void save(String number, String enable, DynamicObject... entries) {
        DynamicObject param = new DynamicObject();
        // The number is reused as id. BusinessDataServiceHelper.loadFromCache keys its result by
        // id, so two parameters sharing one id would collapse into one.
        param.set("id", number);
        param.set("number", number);
        param.set("enable", enable);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject entry : entries) {
            rows.add(entry);
        }
        param.set("entryentity", rows);
        QueryServiceHelper.save("mpdm_manusystem", param);
    }

    private static DynamicObject entry(String attrkey, String attrvalue, String domain, boolean isenable) {
        DynamicObject entry = new DynamicObject();
        entry.set("attrkey", attrkey);
        entry.set("attrvalue", attrvalue);
        entry.set("domain", domain);
        entry.set("isenable", isenable);
        entry.set("initialattrvalue", "init");
        return entry;
    }

    @Test
    void getQmcSystemPropReadsTheValueOfTheGivenDomain() {
        // Key k sits in domains A and B. Without a domain, the A value is read.
        save("P1", "1", entry("k", "va", "A", true), entry("k", "vb", "B", true), entry("other", "x", "B", true));
        assertEquals("vb", ManuSysParameterUtil.getQmcSystemProp("P1", "k", "B"));
        assertEquals("va", ManuSysParameterUtil.getQmcSystemProp("P1", "k"));
    }

    @Test
    void emptyNumberOrKeyGivesNullWithoutMemo() {
        Map<String, String> memo = new HashMap<>();
        // An empty or null number, key or value gives null before the memo is touched, so nothing
        // is remembered for such calls.
        assertNull(ManuSysParameterUtil.getQmcSystemProp("", "k"));
        assertNull(ManuSysParameterUtil.getQmcSystemPropFromCache("P1", null, memo));
        assertNull(ManuSysParameterUtil.getAnotherEntryKeyFromCache("k", "", memo));
        assertNull(ManuSysParameterUtil.getEntryKeyFromNumberFromCache("k", "", memo));
        assertTrue(memo.isEmpty());
    }

    @Test
    void fromCacheRemembersValuesAndNullResults() {
        save("P2", "1", entry("k", "v", "A", true));
        Map<String, String> memo = new HashMap<>();
        assertEquals("v", ManuSysParameterUtil.getQmcSystemPropFromCache("P2", "k", memo));
        // Pins the memo key of this call, so any change to how keys are built fails here.
        assertEquals("v", memo.get("2:P21:knull"));
        save("P2A", "1", entry("Bk", "first", "A", true));
        save("P2AB", "1", entry("k", "second", "A", true));
        // P2A with Bk and P2AB with k run the same characters together, and the argument splits of
        // the two other methods below do the same. Each call must get its own memo entry, never
        // the other's value.
        assertEquals("first", ManuSysParameterUtil.getQmcSystemPropFromCache("P2A", "Bk", memo));
        assertEquals("second", ManuSysParameterUtil.getQmcSystemPropFromCache("P2AB", "k", memo));
        assertEquals("second", ManuSysParameterUtil.getEntryKeyFromNumberFromCache("k", "P2AB", memo));
        assertNull(ManuSysParameterUtil.getEntryKeyFromNumberFromCache("kP", "2AB", memo));
        assertEquals("second", ManuSysParameterUtil.getAnotherEntryKeyFromCache("k", "second", memo));
        assertNull(ManuSysParameterUtil.getAnotherEntryKeyFromCache("ks", "econd", memo));
        // A null result is remembered too. After P2L is saved, the memo still answers null, while
        // a call with a null memo reads the store and finds late.
        assertNull(ManuSysParameterUtil.getQmcSystemPropFromCache("P2L", "k", memo));
        save("P2L", "1", entry("k", "late", "A", true));
        assertNull(ManuSysParameterUtil.getQmcSystemPropFromCache("P2L", "k", memo));
        assertEquals("late", ManuSysParameterUtil.getQmcSystemPropFromCache("P2L", "k", null));
    }

    @Test
    void propMapDropsEmptyKeysAndKeepsTheFirstValue() {
        // Key a appears in domains A and B, one key is empty, and b sits on a disabled entry.
        save("P3", "1", entry("a", "1", "A", true), entry("a", "2", "B", true), entry("", "3", "A", true),
                entry("b", "4", "A", false));
        Map<String, String> map = ManuSysParameterUtil.getQmcSystemPropMap("P3");
        // The empty key is dropped and a keeps its first value, 1. b stays even though its entry
        // is disabled.
        assertEquals(2, map.size());
        assertEquals("1", map.get("a"));
        assertEquals("4", map.get("b"));
    }

    @Test
    void anotherEntryKeyReadsTheParameterHoldingTheValue() {
        // mode holds valueP4, so looking that value up leads to P4, whose owner entry reads
        // planner.
        save("P4", "1", entry("mode", "valueP4", "A", true), entry("owner", "planner", "A", true));
        Map<String, String> memo = new HashMap<>();
        assertEquals("planner", ManuSysParameterUtil.getAnotherEntryKey("owner", "valueP4"));
        assertEquals("planner", ManuSysParameterUtil.getAnotherEntryKeyFromCache("owner", "valueP4", memo));
        assertNull(ManuSysParameterUtil.getAnotherEntryKey("owner", "noSuchValue"));
    }

    @Test
    void entryKeyFromNumberTakesTheGivenOrElseTheSmallestDomain() {
        // B is saved before A, so getting va shows that the smallest domain is chosen, not the
        // first row.
        save("P5", "1", entry("k", "vb", "B", true), entry("k", "va", "A", true));
        assertEquals("va", ManuSysParameterUtil.getEntryKeyFromNumber("k", "P5"));
        assertEquals("vb", ManuSysParameterUtil.getEntryKeyFromNumber("k", "P5", "B"));
        assertEquals("vb", ManuSysParameterUtil.getEntryKeyFromNumberFromCache("k", "P5", "B", new HashMap<>()));
        // A domain with no entry gives null.
        assertNull(ManuSysParameterUtil.getEntryKeyFromNumber("k", "P5", "C"));
        save("P5N", "1", entry("k", "vb", "B", true), entry("k", "none", null, true));
        // An entry with a null domain wins over domain B.
        assertEquals("none", ManuSysParameterUtil.getEntryKeyFromNumber("k", "P5N"));
    }

    @Test
    void paramValueIsTrueOnlyForAnEnabledTrueEntry() {
        // TRUE in capitals on an enabled entry counts as true. A disabled true and any other text
        // count as false.
        save("P6", "1", entry("on", "TRUE", "A", true), entry("off", "true", "A", false), entry("other", "yes", "A", true));
        assertEquals(Boolean.TRUE, ManuSysParameterUtil.getParamValueByEntityAndAttr("P6", "on"));
        assertEquals(Boolean.FALSE, ManuSysParameterUtil.getParamValueByEntityAndAttr("P6", "off"));
        assertEquals(Boolean.FALSE, ManuSysParameterUtil.getParamValueByEntityAndAttr("P6", "other"));
    }

    @Test
    void paramCacheHoldsEnabledEntriesOfAnEnabledParameter() {
        save("P7", "1", entry("k", "v", "A", true), entry("off", "x", "A", false));
        // P7D has enable 0, so even its enabled entry is not found through the cache.
        save("P7D", "0", entry("k", "v", "A", true));
        assertEquals("v", ManuSysParameterUtil.getParamCacheMap("P7").get("k").getString("attrvalue"));
        assertEquals("v", ManuSysParameterUtil.getParamCacheVal("P7", "k", "def"));
        // A disabled entry, a missing key and a disabled parameter each fall back to the default
        // passed in.
        assertEquals("def", ManuSysParameterUtil.getParamCacheVal("P7", "off", "def"));
        assertEquals("def", ManuSysParameterUtil.getParamCacheVal("P7", "missing", "def"));
        assertEquals("def", ManuSysParameterUtil.getParamCacheVal("P7D", "k", "def"));
    }
}

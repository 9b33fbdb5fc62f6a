/*
 * Runs every job of the library against the host stand-ins: stores production parameters and agent
 * rows, sets a data-range filter for the agent entity, and prints what each job returns.
 */
package kd.bd.mpdm.common.example;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bd.mpdm.common.consts.PpAnalysisAgentPermConst;
import kd.bd.mpdm.common.helper.AgentDataPermHelper;
import kd.bd.mpdm.common.utils.ManuSysParameterUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.util.PermFilterUtil;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Seeds the static in-memory stores of QueryServiceHelper and PermFilterUtil, then calls the jobs
 * once each and prints what they return. The seeding has to come first, because the calls read
 * those stores.
 */
public final class AgentHelperExample {

    /**
     * The agent entity number is both the key of its data-range filter and the store that holds
     * the agent rows, so the filter and the rows stay in step.
     */
    private static final String AGENT = PpAnalysisAgentPermConst.ENTITY_NUMBER;

    private AgentHelperExample() {
    }

    public static void main(String[] args) {
        // PARAM01 holds autoclose twice, in domains A and B, so calls with and without a domain
        // reach different entries. strict is stored as TRUE on a disabled entry, which the boolean
        // job reads as false.
        saveParam(1L, "PARAM01", "1",
                entry("autoclose", "true", "A", true, "false"),
                entry("autoclose", "false", "B", true, "false"),
                entry("maxqty", "500", "A", true, "100"),
                entry("strict", "TRUE", "A", false, "false"));
        // PARAM02 supplies the pair mode=batch and owner=planner that the two getAnotherEntryKey
        // calls below move between.
        saveParam(2L, "PARAM02", "1", entry("mode", "batch", "A", true, ""), entry("owner", "planner", "A", true, ""));
        // PARAM03 is stored with enable 0, so the cached lookup of legacy falls back to the
        // default passed in.
        saveParam(3L, "PARAM03", "0", entry("legacy", "on", "A", true, "off"));
        // Only rows with org 100 pass this filter, and it must be set before the agent filters are
        // read below.
        PermFilterUtil.setPermFilters(AGENT, Collections.singletonList(new QFilter("org", "=", "100")));
        // Of these three rows, only MO-001 has both status C and org 100.
        saveAgentRow("MO-001", "100", "C");
        saveAgentRow("MO-002", "200", "C");
        saveAgentRow("MO-003", "100", "A");

        // One memo map is shared by the FromCache calls, so printing it afterwards shows which
        // lookups were remembered.
        Map<String, String> memo = new HashMap<>();
        print("1 getQmcSystemProp(PARAM01, autoclose)", ManuSysParameterUtil.getQmcSystemProp("PARAM01", "autoclose"));
        print("1 getQmcSystemProp(PARAM01, autoclose, B)", ManuSysParameterUtil.getQmcSystemProp("PARAM01", "autoclose", "B"));
        // An empty parameter number gives null.
        print("1 getQmcSystemProp('', autoclose)", ManuSysParameterUtil.getQmcSystemProp("", "autoclose"));
        print("2 getQmcSystemPropFromCache(PARAM01, maxqty, memo)", ManuSysParameterUtil.getQmcSystemPropFromCache("PARAM01", "maxqty", memo));
        print("2 memo", memo);
        print("3 getQmcSystemPropMap(PARAM01)", ManuSysParameterUtil.getQmcSystemPropMap("PARAM01"));
        print("4 getAnotherEntryKey(owner, batch)", ManuSysParameterUtil.getAnotherEntryKey("owner", "batch"));
        print("4 getAnotherEntryKeyFromCache(mode, planner, memo)", ManuSysParameterUtil.getAnotherEntryKeyFromCache("mode", "planner", memo));
        // Without a domain, the autoclose entry of the smallest domain, A, is taken. Passing B
        // reaches the other entry.
        print("5 getEntryKeyFromNumber(autoclose, PARAM01)", ManuSysParameterUtil.getEntryKeyFromNumber("autoclose", "PARAM01"));
        print("5 getEntryKeyFromNumberFromCache(autoclose, PARAM01, B, memo)", ManuSysParameterUtil.getEntryKeyFromNumberFromCache("autoclose", "PARAM01", "B", memo));
        print("6 getParamValueByEntityAndAttr(PARAM01, autoclose)", ManuSysParameterUtil.getParamValueByEntityAndAttr("PARAM01", "autoclose"));
        print("6 getParamValueByEntityAndAttr(PARAM01, strict)", ManuSysParameterUtil.getParamValueByEntityAndAttr("PARAM01", "strict"));
        print("7 getParamCacheMap(PARAM01) keys", ManuSysParameterUtil.getParamCacheMap("PARAM01").keySet());
        print("7 getParamCacheVal(PARAM01, maxqty, 0)", ManuSysParameterUtil.getParamCacheVal("PARAM01", "maxqty", "0"));
        print("7 getParamCacheVal(PARAM03, legacy, off)", ManuSysParameterUtil.getParamCacheVal("PARAM03", "legacy", "off"));
        print("8 getPermFilters(" + AGENT + ")", AgentDataPermHelper.getPermFilters(AGENT));
        // An empty entity number makes PermFilterUtil throw IllegalArgumentException. Only the
        // IllegalStateException that the helper wraps it in is caught, so any other exception ends
        // main.
        try {
            AgentDataPermHelper.getPermFilterArray("");
        } catch (IllegalStateException e) {
            print("8 getPermFilterArray('')", e.getMessage());
        }
        QFilter own = new QFilter("status", "=", "C");
        // Status C alone matches MO-001 and MO-002. With the org 100 filter appended, only MO-001
        // remains.
        print("9 rows with status = C", queryAgent(own.toArray()));
        QFilter[] merged = AgentDataPermHelper.appendPermFilters(own.toArray(), AGENT);
        print("9 rows with appendPermFilters(status = C)", queryAgent(merged));
        print("10 perm items", PpAnalysisAgentPermConst.PERM_PRODUCTION_MONTHLY_REPORT + ", "
                + PpAnalysisAgentPermConst.PERM_DELAY_AUTO_MONITOR);
    }

    /**
     * Builds a parameter header in mpdm_manusystem with its entry rows under entryentity, the
     * layout the parameter jobs read. enable is kept as the text 1 or 0.
     */
    private static void saveParam(long id, String number, String enable, DynamicObject... entries) {
        DynamicObject param = new DynamicObject();
        param.set("id", id);
        param.set("number", number);
        param.set("enable", enable);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        Collections.addAll(rows, entries);
        param.set("entryentity", rows);
        QueryServiceHelper.save("mpdm_manusystem", param);
    }

    /**
     * Builds one parameter entry: a key and value, the domain that picks between entries of the
     * same key, whether it is enabled, and its initial value.
     */
    private static DynamicObject entry(String attrkey, String attrvalue, String domain, boolean isenable, String initial) {
        DynamicObject entry = new DynamicObject();
        entry.set("attrkey", attrkey);
        entry.set("attrvalue", attrvalue);
        entry.set("domain", domain);
        entry.set("isenable", isenable);
        entry.set("initialattrvalue", initial);
        return entry;
    }

    /**
     * An agent row has no entry rows, so the query pairs it with one null entry and reads billno,
     * org and status from the row itself.
     */
    private static void saveAgentRow(String billno, String org, String status) {
        DynamicObject row = new DynamicObject();
        row.set("billno", billno);
        row.set("org", org);
        row.set("status", status);
        QueryServiceHelper.save(AGENT, row);
    }

    /**
     * Returns one row per matching agent row, holding billno and org.
     */
    private static DynamicObjectCollection queryAgent(QFilter[] filters) {
        return QueryServiceHelper.query(AGENT, "billno,org", filters);
    }

    private static void print(String job, Object result) {
        System.out.println(job + " -> " + result);
    }
}

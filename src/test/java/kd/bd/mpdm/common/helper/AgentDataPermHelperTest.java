/*
 * Checks AgentDataPermHelper against the in-memory PermFilterUtil and QueryServiceHelper. Filters
 * set for an entity come back as a list and as an array, a failing load surfaces as
 * IllegalStateException, and appended filters narrow a query. Both stores are static and never
 * cleared, so each test sets filters under entity numbers of its own.
 */
package kd.bd.mpdm.common.helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.util.PermFilterUtil;
import kd.bos.servicehelper.QueryServiceHelper;

class AgentDataPermHelperTest {

    private static void saveRow(String entity, String billno, String org, String status) {
        DynamicObject row = new DynamicObject();
        row.set("billno", billno);
        row.set("org", org);
        row.set("status", status);
        QueryServiceHelper.save(entity, row);
    }

    @Test
    void permFiltersAreThoseSetForTheEntity() {
        QFilter perm = new QFilter("org", "=", "100");
        PermFilterUtil.setPermFilters("t_perm", Collections.singletonList(perm));
        assertEquals(Collections.singletonList(perm), AgentDataPermHelper.getPermFilters("t_perm"));
        assertArrayEquals(new QFilter[] {perm}, AgentDataPermHelper.getPermFilterArray("t_perm"));
        // An entity with no filters set yields an empty list, although PermFilterUtil itself
        // returns null for it.
        assertTrue(AgentDataPermHelper.getPermFilters("t_noperm").isEmpty());
    }

    @Test
    void failingLoadRaisesIllegalStateException() {
        // An empty entity number makes PermFilterUtil throw IllegalArgumentException. The helper
        // must wrap that exception and keep it as the cause.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> AgentDataPermHelper.appendPermFilters(null, ""));
        assertTrue(e.getCause() instanceof IllegalArgumentException);
    }

    @Test
    void mergedFiltersNarrowAQueryToRowsBothAllow() {
        // These rows are saved without entry rows, so each one is queried once, from its own
        // fields.
        saveRow("t_merge", "1", "100", "C");
        saveRow("t_merge", "2", "200", "C");
        saveRow("t_merge", "3", "100", "A");
        PermFilterUtil.setPermFilters("t_merge", Collections.singletonList(new QFilter("org", "=", "100")));
        // Status C matches rows 1 and 2, and org 100 matches rows 1 and 3, so only row 1 meets
        // both.
        QFilter[] merged = AgentDataPermHelper.appendPermFilters(new QFilter("status", "=", "C").toArray(), "t_merge");
        DynamicObjectCollection rows = QueryServiceHelper.query("t_merge", "billno", merged);
        assertEquals(1, rows.size());
        assertEquals("1", rows.get(0).getString("billno"));
        // When the caller passes no filters of its own, the result holds only the one data-range
        // filter.
        assertEquals(1, AgentDataPermHelper.appendPermFilters(null, "t_merge").length);
    }

    @Test
    void withoutPermFiltersTheCallersArrayIsReturned() {
        QFilter[] own = new QFilter("status", "=", "C").toArray();
        // When there are no data-range filters, whether unset or set to null, the caller's own
        // array instance comes back unchanged.
        assertSame(own, AgentDataPermHelper.appendPermFilters(own, "t_noperm"));
        PermFilterUtil.setPermFilters("t_null", null);
        assertSame(own, AgentDataPermHelper.appendPermFilters(own, "t_null"));
    }
}

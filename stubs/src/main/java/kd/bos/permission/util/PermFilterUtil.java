// Stand-in for the host platform's kd.bos.permission.util.PermFilterUtil: the data-range filters of
// each entity are set through setPermFilters.
package kd.bos.permission.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;

public class PermFilterUtil {

    private static final Map<String, List<QFilter>> PERM_FILTERS = new HashMap<>();

    private PermFilterUtil() {
    }

    /** Sets the data-range filters of an entity, for the example and the tests. */
    public static void setPermFilters(String entityNumber, List<QFilter> filters) {
        PERM_FILTERS.put(entityNumber, filters);
    }

    /** The entity's data-range filters, or null when none are set. */
    public static List<QFilter> getPermAndBdCtrlFilter(String appId, String entityNumber, String permItemId) {
        if (StringUtils.isEmpty(entityNumber)) {
            throw new IllegalArgumentException("No such entity: " + entityNumber);
        }
        return PERM_FILTERS.get(entityNumber);
    }
}

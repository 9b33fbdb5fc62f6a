/*
 * Turns the data-range permission setup for an entity into QFilters that agent queries can use.
 * getPermFilters is the only place that calls the platform, getPermFilterArray turns its list into
 * an array, and appendPermFilters folds that array into filters the caller already has. A failure
 * to load permissions is never swallowed: it is raised as IllegalStateException through all three
 * methods, so a query cannot go ahead without its range filters.
 */
package kd.bd.mpdm.common.helper;

import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.util.PermFilterUtil;

/**
 * Data-range permission helper for AI Agent execution.
 *
 * <p>Wraps {@code PermFilterUtil.getPermAndBdCtrlFilter} so that agent queries
 * can apply data-range permission filters in one place.</p>
 *
 * <p>For methods that receive {@code QFilter[]} filters parameter,
 * use {@link #appendPermFilters} to merge perm filters with user filters.</p>
 */
public final class AgentDataPermHelper {

    private static final Log log = LogFactory.getLog(AgentDataPermHelper.class);

    private AgentDataPermHelper() {
    }

    /**
     * Retrieve data-range permission QFilters for the given entity.
     *
     * @param entityNumber entity business number
     * @return list of permission filters; never null, empty if no perm configured
     */
    public static List<QFilter> getPermFilters(String entityNumber) {
        try {
            // The first and third arguments are always null here, so the result depends only on
            // the entity number.
            List<QFilter> filters = PermFilterUtil.getPermAndBdCtrlFilter(null, entityNumber, null);
            // Null and empty results are both turned into the shared empty list, so callers only
            // ever need to test isEmpty.
            if (filters == null || filters.isEmpty()) {
                return Collections.emptyList();
            }
            log.debug("getPermFilters: entityNumber={}, filterCount={}", entityNumber, filters.size());
            return filters;
        } catch (Exception e) {
            log.warn("getPermFilters failed: entityNumber={}", entityNumber, e);
            // Block the agent query rather than run it without data-range control
            throw new IllegalStateException("Failed to load data permission filters for entity: " + entityNumber, e);
        }
    }

    /**
     * Retrieve data-range permission QFilter as an array.
     *
     * @param entityNumber entity business number
     * @return QFilter array; never null
     */
    public static QFilter[] getPermFilterArray(String entityNumber) {
        List<QFilter> filters = getPermFilters(entityNumber);
        return filters.toArray(new QFilter[0]);
    }

    /**
     * Append permission filters to existing user filters.
     * If existing filters are empty, returns pure permission filters.
     * If perm filters are empty, returns existing filters unchanged.
     *
     * @param existing existing user-provided filters (may be null/empty)
     * @param entityNumber entity business number
     * @return merged QFilter array with perm filters appended
     */
    public static QFilter[] appendPermFilters(QFilter[] existing, String entityNumber) {
        QFilter[] permFilters = getPermFilterArray(entityNumber);
        if (permFilters.length == 0) {
            return existing;
        }
        // With no user filters, the permission array is returned on its own instead of being
        // merged.
        if (existing == null || existing.length == 0) {
            return permFilters;
        }
        // Merge: combine existing filters with perm filters using AND
        // Last existing filter, then all perm filters appended
        QFilter lastExisting = existing[existing.length - 1];
        for (QFilter pf : permFilters) {
            lastExisting = lastExisting.and(pf);
        }
        QFilter[] result = new QFilter[existing.length];
        System.arraycopy(existing, 0, result, 0, existing.length - 1);
        result[existing.length - 1] = lastExisting;
        return result;
    }
}

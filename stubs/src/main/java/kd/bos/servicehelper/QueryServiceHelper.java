// Stand-in for the host platform's kd.bos.servicehelper.QueryServiceHelper: queries run over an
// in-memory store of entity objects, which save fills. An object is a header with its entry rows
// under "entryentity"; "entryentity.attrkey" names a field of an entry row, a plain name a field of
// the header.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

    private QueryServiceHelper() {
    }

    /** Stores an object of the entity, for the example and the tests. */
    public static void save(String entityName, DynamicObject obj) {
        STORE.computeIfAbsent(entityName, k -> new ArrayList<>()).add(obj);
    }

    /**
     * Joins each header with each of its entry rows and returns one flat row for each join where
     * every filter holds, with the selected fields under their alias, or else under their name.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject header : headers(entityName)) {
            for (DynamicObject entry : entries(header)) {
                Function<String, Object> reader = reader(header, entry);
                if (matches(filters, reader)) {
                    DynamicObject row = new DynamicObject();
                    for (String field : selectFields.split(",")) {
                        String[] parts = field.trim().split("\\s+");
                        row.set(parts[parts.length - 1], reader.apply(parts[0]));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    static List<DynamicObject> headers(String entityName) {
        return STORE.getOrDefault(entityName, Collections.emptyList());
    }

    /** The entry rows of a header, or one null row when it has none, so that it still gives a row. */
    static List<DynamicObject> entries(DynamicObject header) {
        DynamicObjectCollection entries = header.getDynamicObjectCollection("entryentity");
        return entries.isEmpty() ? Collections.singletonList(null) : entries;
    }

    static Function<String, Object> reader(DynamicObject header, DynamicObject entry) {
        return property -> {
            int dot = property.indexOf('.');
            if (dot < 0) {
                return header.get(property);
            }
            return entry == null ? null : entry.get(property.substring(dot + 1));
        };
    }

    static boolean matches(QFilter[] filters, Function<String, Object> row) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f.test(row));
    }
}

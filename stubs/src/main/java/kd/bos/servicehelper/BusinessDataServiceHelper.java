// Stand-in for the host platform's kd.bos.servicehelper.BusinessDataServiceHelper: loads from the
// in-memory store that QueryServiceHelper.save fills.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    /**
     * Returns, keyed by id, each header that has an entry row where the filters hold, holding its id
     * and only those entry rows. The selected properties are not narrowed.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject header : QueryServiceHelper.headers(entityName)) {
            DynamicObjectCollection kept = new DynamicObjectCollection();
            boolean found = false;
            for (DynamicObject entry : QueryServiceHelper.entries(header)) {
                if (QueryServiceHelper.matches(filters, QueryServiceHelper.reader(header, entry))) {
                    found = true;
                    if (entry != null) {
                        kept.add(entry);
                    }
                }
            }
            if (found) {
                DynamicObject obj = new DynamicObject();
                obj.set("id", header.get("id"));
                obj.set("entryentity", kept);
                result.put(header.get("id"), obj);
            }
        }
        return result;
    }
}

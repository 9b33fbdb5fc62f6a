// Stand-in for the host platform's kd.bos.dataentity.entity.DynamicObject: a data object whose
// properties are kept by name.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps values by name in insertion order; getBoolean accepts "1" or "true", and a missing
 * collection reads empty.
 */
public class DynamicObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String property) {
        return values.get(property);
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    public String getString(String property) {
        Object value = get(property);
        return value == null ? null : String.valueOf(value);
    }

    public boolean getBoolean(String property) {
        Object value = get(property);
        return Boolean.TRUE.equals(value) || "1".equals(value) || "true".equals(value);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String property) {
        Object value = get(property);
        return value == null ? new DynamicObjectCollection() : (DynamicObjectCollection) value;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

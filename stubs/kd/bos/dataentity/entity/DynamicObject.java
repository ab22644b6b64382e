// Stand-in for the platform's kd.bos.dataentity.entity.DynamicObject: an entity row or a report row, its values by property name.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.Row;

public class DynamicObject {

    /**
     * Each object here gets its own new, empty type, unlike the platform's DynamicObject, whose
     * type describes its entity's properties.
     */
    private final DynamicObjectType type = new DynamicObjectType();
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(Row row, String[] fieldNames) {
        for (String name : fieldNames) {
            values.put(name, row.get(name));
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public Object getPkValue() {
        return get("id");
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }
}

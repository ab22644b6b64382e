// Stand-in for the platform's kd.bos.entity.report.FilterInfo: the filter values a report query runs with.
package kd.bos.entity.report;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class FilterInfo {

    private final Map<String, Object> items = new LinkedHashMap<>();

    public void addFilterItem(String key, Object value) {
        items.put(key, value);
    }

    public Map<String, Object> getItems() {
        return items;
    }

    public Object getValue(String key) {
        return items.get(key);
    }

    public String getString(String key) {
        Object value = getValue(key);
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        Object value = getValue(key);
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) getValue(key);
    }
}

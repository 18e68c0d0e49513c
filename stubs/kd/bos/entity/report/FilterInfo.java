// Stand-in for the platform's class kd.bos.entity.report.FilterInfo: the filter values of a report query,
// by field name.
package kd.bos.entity.report;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FilterInfo {
    private final Map<String, Object> items = new LinkedHashMap<>();

    public void addFilterItem(String name, Object value) {
        items.put(name, value);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) items.get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) items.get(name);
    }

    public Date getDate(String name) {
        return (Date) items.get(name);
    }

    public String getString(String name) {
        Object value = items.get(name);
        return value == null ? null : value.toString();
    }

    /** The items, e.g. {@code {hbillno=PC-001}}. */
    @Override
    public String toString() {
        return items.toString();
    }
}

// Stand-in for the platform's class kd.bos.dataentity.entity.DynamicObject: a property bag with its
// type. get follows dotted paths; a basedata value held as an id is loaded on first read.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.host.Entities;

public class DynamicObject extends DataEntityBase {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        // The key is always the property named id, and null when the type has none, whereas the
        // platform reads the property the type declares as its primary key.
        return type.getProperties().get("id") == null ? null : get("id");
    }

    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    public Object get(String name) {
        IDataEntityProperty property = type.getProperties().get(name);
        if (property == null) {
            int dot = name.indexOf('.');
            if (dot < 0) {
                throw new IllegalArgumentException("No property " + name + " in " + type.getName());
            }
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        Object value = values.get(name);
        if (value != null && property instanceof BasedataProp && !(value instanceof DynamicObject)) {
            value = Entities.loadById(((BasedataProp) property).getBaseEntityId(), value);
            values.put(name, value);
        }
        return value;
    }

    public void set(String name, Object value) {
        if (type.getProperties().get(name) == null) {
            throw new IllegalArgumentException("No property " + name + " in " + type.getName());
        }
        values.put(name, value);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}

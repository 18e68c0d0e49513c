// Part of the platform stand-in: the data model of an open form (kd.bos.entity.datamodel.IDataModel).
// setValue converts the value by the field's type and tells every plug-in of the form.
package kd.bos.host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

final class HostModel implements IDataModel {
    private final MainEntityType type;
    private final DynamicObject data;
    private final List<AbstractFormPlugin> plugins;

    /** All fields empty: entries and multi-basedata values empty collections, check boxes false. */
    HostModel(MainEntityType type, List<AbstractFormPlugin> plugins) {
        this.type = type;
        this.data = new DynamicObject(type);
        this.plugins = plugins;
        for (IDataEntityProperty property : type.getProperties()) {
            Prop prop = (Prop) property;
            data.set(prop.name, "entry".equals(prop.type) ? new DynamicObjectCollection(prop.itemType) : convert(prop, null));
        }
    }

    /** The header field of that name. */
    Prop prop(String name) {
        Prop prop = (Prop) type.getProperties().get(name);
        if (prop == null || "entry".equals(prop.type)) {
            throw new IllegalArgumentException("No field " + name + " in " + type.getName());
        }
        return prop;
    }

    @Override
    public Object getValue(String name) {
        return data.get(prop(name).name);
    }

    @Override
    public Object getValue(String name, int row) {
        for (IDataEntityProperty property : type.getProperties()) {
            Prop entry = (Prop) property;
            if ("entry".equals(entry.type) && entry.itemType.getProperties().get(name) != null) {
                return getEntryEntity(entry.name).get(row).get(name);
            }
        }
        throw new IllegalArgumentException("No entry field " + name + " in " + type.getName());
    }

    @Override
    public void setValue(String name, Object value) {
        Prop prop = prop(name);
        Object old = data.get(name);
        Object now = convert(prop, value);
        data.set(name, now);
        PropertyChangedArgs args = new PropertyChangedArgs(prop, new ChangeData[]{new ChangeData(old, now)});
        for (AbstractFormPlugin plugin : plugins) {
            plugin.propertyChanged(args);
        }
    }

    private static Object convert(Prop prop, Object value) {
        switch (prop.type) {
            case "basedata":
                return value == null || value instanceof DynamicObject ? value
                        : Entities.loadById(prop.entity, Long.valueOf(value.toString().trim()));
            case "mulbasedata":
                return rows(prop, value);
            case "date":
                return value instanceof String ? date((String) value) : value;
            case "checkbox":
                return value == null ? Boolean.FALSE : value instanceof Boolean ? value : Boolean.valueOf(value.toString());
            case "integer":
                return value == null || value instanceof Integer ? value : Integer.valueOf(value.toString().trim());
            case "long":
                return value == null || value instanceof Long ? value : Long.valueOf(value.toString().trim());
            case "decimal":
                return value == null || value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
            default:
                return value == null ? null : String.valueOf(value);
        }
    }

    /** Rows pkid (position), fbasedataid (the loaded object), fbasedataid_id from ids: an array, a collection or "1,2". */
    private static MulBasedataDynamicObjectCollection rows(Prop prop, Object value) {
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(prop.itemType);
        Collection<?> ids = value == null ? Collections.emptyList()
                : value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value instanceof Collection ? (Collection<?>) value
                : Arrays.asList(value.toString().split(","));
        for (Object id : ids) {
            if (!id.toString().trim().isEmpty()) {
                Long key = Long.valueOf(id.toString().trim());
                DynamicObject row = rows.addNew();
                row.set("pkid", (long) rows.size());
                row.set("fbasedataid", Entities.loadById(prop.entity, key));
                row.set("fbasedataid_id", key);
            }
        }
        return rows;
    }

    private static java.util.Date date(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            return format.parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date yyyy-MM-dd: " + text);
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String name) {
        return (DynamicObjectCollection) data.get(name);
    }

    @Override
    public void deleteEntryData(String name) {
        getEntryEntity(name).clear();
    }

    /** The rows become the entry of their row type. */
    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
        for (IDataEntityProperty property : type.getProperties()) {
            Prop entry = (Prop) property;
            if ("entry".equals(entry.type) && entry.itemType == rows.getDynamicObjectType()) {
                data.set(entry.name, rows);
                return;
            }
        }
        throw new IllegalArgumentException("No entry of rows " + rows.getDynamicObjectType().getName());
    }
}

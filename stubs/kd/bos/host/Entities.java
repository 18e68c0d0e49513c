// Part of the platform stand-in: builds DynamicObjects from the host's entity tables. Rows are grouped
// by id; "<entry>.<field>" columns become the rows of the entry the metadata declares (one per
// "<entry>.id"); columns the metadata does not declare are added to the type as plain values.
package kd.bos.host;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Loads entities from the host's tables into DynamicObjects: loadById is load with an id filter,
 * taking the first result. load selects "id" first and adds each entry's "<entry>.id" column ahead
 * of that entry's fields; named fields are trimmed and lower-cased, and "*" takes every table
 * column. It then merges the rows into one object per id. Header values come from that id's first
 * row only. Entry cells fill one new entry row per distinct entry id, and a null entry id adds no
 * row. Columns the type lacks are added to the shared metadata type as text properties, so later
 * loads see them too.
 */
public final class Entities {
    private Entities() {
    }

    /** The entity with that id, all fields, or null. */
    public static DynamicObject loadById(String entity, Object id) {
        List<DynamicObject> found = load(entity, "*", new QFilter[]{new QFilter("id", "=", id)});
        return found.isEmpty() ? null : found.get(0);
    }

    /** The entities matching the filters with the fields asked for ("*" for all), grouped by id. */
    public static List<DynamicObject> load(String entity, String fields, QFilter[] filters) {
        MainEntityType type = Metadata.entity(entity);
        List<String> tableColumns = HostDb.columns(entity);
        List<String> columns = new ArrayList<>();
        columns.add("id");
        for (String field : "*".equals(fields.trim()) ? tableColumns : splitFields(fields)) {
            int dot = field.indexOf('.');
            String entryId = dot < 0 ? null : field.substring(0, dot) + ".id";
            if (entryId != null && tableColumns.contains(entryId) && !columns.contains(entryId)) {
                columns.add(entryId);
            }
            if (!columns.contains(field)) {
                columns.add(field);
            }
        }
        StringBuilder select = new StringBuilder();
        for (String column : columns) {
            select.append(select.length() == 0 ? "" : ",").append('"').append(column).append('"');
        }
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        for (Map<String, Object> row : HostDb.query(entity, select.toString(), filters, "id")) {
            DynamicObject object = objects.get(row.get("id"));
            boolean first = object == null;
            if (first) {
                object = new DynamicObject(type);
                objects.put(row.get("id"), object);
            }
            Map<String, DynamicObject> entryRows = new LinkedHashMap<>();
            for (Map.Entry<String, Object> cell : row.entrySet()) {
                String column = cell.getKey();
                Object value = cell.getValue() instanceof Timestamp
                        ? new java.util.Date(((Timestamp) cell.getValue()).getTime()) : cell.getValue();
                int dot = column.indexOf('.');
                Prop entry = dot < 0 ? null : (Prop) type.getProperties().get(column.substring(0, dot));
                if (entry != null && "entry".equals(entry.type)) {
                    DynamicObject entryRow = entryRows.get(entry.name);
                    if (entryRow == null) {
                        entryRow = entryRow(object, entry, row.containsKey(entry.name + ".id"), row.get(entry.name + ".id"));
                        entryRows.put(entry.name, entryRow);
                    }
                    if (entryRow != null) {
                        entryRow.set(declare(entry.itemType, column.substring(dot + 1)), value);
                    }
                } else if (first) {
                    object.set(declare(type, column), value);
                }
            }
        }
        return new ArrayList<>(objects.values());
    }

    /** The entry row for that entry id: null when the row has no entry or the row is already there. */
    private static DynamicObject entryRow(DynamicObject object, Prop entry, boolean hasId, Object entryId) {
        DynamicObjectCollection rows = (DynamicObjectCollection) object.get(entry.name);
        if (rows == null) {
            rows = new DynamicObjectCollection(entry.itemType);
            object.set(entry.name, rows);
        }
        if (hasId && entryId == null) {
            return null;
        }
        for (DynamicObject row : rows) {
            if (hasId && entryId.equals(row.get("id"))) {
                return null;
            }
        }
        return rows.addNew();
    }

    private static synchronized String declare(DynamicObjectType type, String name) {
        IDataEntityProperty property = type.getProperties().get(name);
        if (property == null) {
            type.getProperties().add(new Prop(name, "text", null, null, null));
        }
        return name;
    }

    private static List<String> splitFields(String fields) {
        List<String> names = new ArrayList<>();
        for (String field : fields.split(",")) {
            if (!field.trim().isEmpty()) {
                names.add(field.trim().toLowerCase());
            }
        }
        return names;
    }
}

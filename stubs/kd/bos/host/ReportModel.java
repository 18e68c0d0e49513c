// Part of the platform stand-in: the rows of a report list (kd.bos.entity.report.IReportListModel), each
// a DynamicObject whose properties are the report's columns (lower case).
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.report.IReportListModel;

final class ReportModel implements IReportListModel {
    private DynamicObjectType type = new DynamicObjectType("report");
    private final List<DynamicObject> rows = new ArrayList<>();

    void fill(String[] columns, List<Object[]> values) {
        type = new DynamicObjectType("report");
        for (String column : columns) {
            type.getProperties().add(new Prop(column.toLowerCase(Locale.ROOT), "text", null, null, null));
        }
        rows.clear();
        for (Object[] value : values) {
            DynamicObject row = new DynamicObject(type);
            for (int i = 0; i < columns.length; i++) {
                row.set(type.getProperties().get(i).getName(), value[i]);
            }
            rows.add(row);
        }
    }

    List<String> columns() {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty property : type.getProperties()) {
            names.add(property.getName());
        }
        return names;
    }

    List<DynamicObject> rows() {
        return rows;
    }

    @Override
    public DynamicObject getRowData(int row) {
        return rows.get(row);
    }

    @Override
    public Object getValue(int row, String field) {
        return rows.get(row).get(field);
    }
}

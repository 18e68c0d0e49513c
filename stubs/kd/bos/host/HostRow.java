// Platform stand-in internals: one row of a data set (kd.bos.algo.Row), its values in RowMeta order.
package kd.bos.host;

import java.math.BigDecimal;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

final class HostRow implements Row {
    private final RowMeta meta;
    private final Object[] values;

    HostRow(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public Object get(String field) {
        int index = meta.getFieldIndex(field);
        if (index < 0) {
            throw new IllegalArgumentException("no field '" + field + "' in the row; fields: "
                    + String.join(", ", meta.getFieldNames()));
        }
        return values[index];
    }

    @Override
    public String getString(String field) {
        Object v = get(field);
        return v == null ? null : String.valueOf(v);
    }

    @Override
    public Long getLong(String field) {
        Number v = (Number) get(field);
        return v == null ? null : v.longValue();
    }

    @Override
    public BigDecimal getBigDecimal(String field) {
        Object v = get(field);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        return new BigDecimal(v.toString());
    }

    @Override
    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }
}

// Stand-in for the platform's interface kd.bos.algo.Row: one row of a data set, read by field name
// (case-insensitive) or by index.
package kd.bos.algo;

import java.math.BigDecimal;

public interface Row {
    Object get(int index);

    Object get(String field);

    String getString(String field);

    Long getLong(String field);

    BigDecimal getBigDecimal(String field);

    Boolean getBoolean(String field);
}

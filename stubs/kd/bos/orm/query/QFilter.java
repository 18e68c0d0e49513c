// Stand-in for the platform's class kd.bos.orm.query.QFilter: a query condition (property, operator,
// value, or a raw expression) with and/or parts; becomes SQL with ? parameters.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.host.HostDb;

public class QFilter {
    private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", ">", ">=", "<", "<=", "in", "not in",
            "like");

    private final String property;
    private final String cp;
    private final Object value;
    private final String expr;
    private final Object[] params;
    private final List<Object[]> parts = new ArrayList<>(); // {"AND" or "OR", QFilter}

    public QFilter(String property, String cp, Object value) {
        String op = cp == null ? "" : cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        if (!OPERATORS.contains(op)) {
            throw new IllegalArgumentException("unsupported QFilter operator '" + cp + "'");
        }
        this.property = property;
        this.cp = op;
        this.value = value;
        this.expr = null;
        this.params = null;
    }

    private QFilter(String expr, Object[] params) {
        this.property = null;
        this.cp = null;
        this.value = null;
        this.expr = expr;
        this.params = params == null ? new Object[0] : params;
    }

    /** A raw condition with ? parameters, e.g. {@code 1=1}. */
    public static QFilter of(String expr, Object... params) {
        return new QFilter(expr, params);
    }

    /** And-s q to this filter (changing it) and returns this filter. */
    public QFilter and(QFilter q) {
        return add("AND", q);
    }

    /** Or-s q to this filter (changing it) and returns this filter. */
    public QFilter or(QFilter q) {
        return add("OR", q);
    }

    private QFilter add(String op, QFilter q) {
        if (q != null) {
            parts.add(new Object[] {op, q});
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** SQL with ? placeholders; appends the values to params in placeholder order. */
    public String toSql(List<Object> params) {
        String sql = baseSql(params);
        for (Object[] part : parts) {
            sql = "(" + sql + ") " + part[0] + " (" + ((QFilter) part[1]).toSql(params) + ")";
        }
        return sql;
    }

    private String baseSql(List<Object> out) {
        if (expr != null) {
            for (Object p : params) {
                out.add(bindable(p));
            }
            return HostDb.rewrite(expr);
        }
        String column = HostDb.rewrite(property);
        if (cp.equals("in") || cp.equals("not in")) {
            List<Object> values = values(value);
            if (values.isEmpty()) {
                return cp.equals("in") ? "1=0" : "1=1";
            }
            StringBuilder sb = new StringBuilder(column).append(cp.equals("in") ? " IN (" : " NOT IN (");
            for (int i = 0; i < values.size(); i++) {
                sb.append(i == 0 ? "?" : ", ?");
                out.add(bindable(values.get(i)));
            }
            return sb.append(')').toString();
        }
        if (value == null && (cp.equals("=") || cp.equals("!=") || cp.equals("<>"))) {
            return column + (cp.equals("=") ? " IS NULL" : " IS NOT NULL");
        }
        out.add(bindable(value));
        return column + " " + (cp.equals("!=") ? "<>" : cp.equals("like") ? "LIKE" : cp) + " ?";
    }

    private static List<Object> values(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    private static Object bindable(Object value) {
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Date && !(value instanceof Timestamp) && !(value instanceof java.sql.Date)) {
            return new Timestamp(((Date) value).getTime());
        }
        return value;
    }

    /** Readable form, values shown, e.g. {@code org in (1, 2) AND (validstatus != '')}. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (expr != null) {
            int p = 0;
            for (char c : expr.toCharArray()) {
                sb.append(c == '?' && p < params.length ? show(params[p++]) : String.valueOf(c));
            }
        } else if (cp.equals("in") || cp.equals("not in")) {
            StringBuilder list = new StringBuilder();
            for (Object v : values(value)) {
                list.append(list.length() == 0 ? "" : ", ").append(show(v));
            }
            sb.append(property).append(' ').append(cp).append(" (").append(list).append(')');
        } else {
            sb.append(property).append(' ').append(cp).append(' ').append(show(value));
        }
        for (Object[] part : parts) {
            sb.append(' ').append(part[0]).append(" (").append(part[1]).append(')');
        }
        return sb.toString();
    }

    private static String show(Object v) {
        if (v instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) + "'";
        }
        if (v instanceof String || v instanceof Character) {
            return "'" + v.toString().replace("'", "''") + "'";
        }
        return String.valueOf(v);
    }
}

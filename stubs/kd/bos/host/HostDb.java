// Platform stand-in internals: the host's one H2 database, the rewrite of query text from the code,
// and entity queries.
package kd.bos.host;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.value.Value;
import org.h2.value.ValueNull;
import org.h2.value.ValueToObjectConverter;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public final class HostDb {
    private static final String URL = "jdbc:h2:mem:host;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";
    private static final Pattern PATH = Pattern.compile("(?<![\\w.$])[A-Za-z_]\\w*(?:\\.[A-Za-z_]\\w*)+");
    private static final Pattern NULL_STRING = Pattern.compile("(?i)cast\\s*\\(\\s*null\\s+as\\s+string\\s*\\)");
    private static final Pattern NULL_DECIMAL = Pattern.compile("(?i)cast\\s*\\(\\s*null\\s+as\\s+bigdecimal\\s*\\)");
    private static Connection connection;

    private HostDb() {
    }

    public static synchronized Connection connection() {
        if (connection == null) {
            try {
                Connection c = DriverManager.getConnection(URL);
                try (Statement s = c.createStatement()) {
                    // H2 cannot hand a number to a Java Object parameter, so SQL goes through sqlTochar.
                    s.execute("CREATE ALIAS IF NOT EXISTS tochar FOR \"kd.bos.host.HostDb.sqlTochar\"");
                }
                connection = c;
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return connection;
    }

    /** String of the value; a decimal without its trailing zeros (100.0000 gives "100"); null stays null. */
    public static String tochar(Object value) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value == null ? null : String.valueOf(value);
    }

    /** The SQL function tochar(x): tochar of the value's Java object. */
    public static String sqlTochar(Value value) {
        return value == null || value == ValueNull.INSTANCE ? null
                : tochar(ValueToObjectConverter.valueToDefaultObject(value, null, true));
    }

    public static void runScript(String location) {
        List<Object> params = new ArrayList<>();
        params.add(location);
        execute("RUNSCRIPT FROM ?", params);
    }

    /**
     * Dotted paths outside literals become quoted lower-case columns, cast(null as String|BigDecimal)
     * becomes H2 types; everything else is left as it is.
     */
    public static String rewrite(String expr) {
        if (expr == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        int n = expr.length();
        while (i < n) {
            char c = expr.charAt(i);
            int j = i + 1;
            if (c == '\'' || c == '"') {
                while (j < n) {
                    if (expr.charAt(j++) == c) {
                        if (j < n && expr.charAt(j) == c) {
                            j++; // doubled quote inside the literal
                        } else {
                            break;
                        }
                    }
                }
                out.append(expr, i, j);
            } else {
                while (j < n && expr.charAt(j) != '\'' && expr.charAt(j) != '"') {
                    j++;
                }
                out.append(rewriteCode(expr.substring(i, j)));
            }
            i = j;
        }
        return out.toString();
    }

    private static String rewriteCode(String code) {
        code = NULL_STRING.matcher(code).replaceAll("cast(null as varchar)");
        code = NULL_DECIMAL.matcher(code).replaceAll("cast(null as decimal(38,10))");
        Matcher m = PATH.matcher(code);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement('"' + m.group().toLowerCase(Locale.ROOT) + '"'));
        }
        return m.appendTail(sb).toString();
    }

    public static DataSet queryDataSet(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<Object> params = new ArrayList<>();
        String where = where(filters, params);
        String order = orderBy == null || orderBy.trim().isEmpty() ? "" : "ORDER BY " + rewrite(orderBy);
        return HostDataSet.create("SELECT ROW_NUMBER() OVER (" + order + ") AS " + HostDataSet.SEQ + ", "
                + rewrite(selectFields) + " FROM " + entity + where, params);
    }

    public static List<Map<String, Object>> query(String entity, String selectFields, QFilter[] filters,
            String orderBy) {
        List<Object> params = new ArrayList<>();
        String sql = "SELECT " + rewrite(selectFields) + " FROM " + entity + where(filters, params)
                + (orderBy == null || orderBy.trim().isEmpty() ? "" : " ORDER BY " + rewrite(orderBy));
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int c = 1; c <= md.getColumnCount(); c++) {
                    row.put(md.getColumnLabel(c).toLowerCase(Locale.ROOT), rs.getObject(c));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return rows;
    }

    public static List<String> columns(String table) {
        List<Object> params = new ArrayList<>();
        params.add(table.toLowerCase(Locale.ROOT));
        List<String> names = new ArrayList<>();
        String sql = "SELECT column_name FROM information_schema.columns WHERE table_schema = SCHEMA()"
                + " AND table_name = ? ORDER BY ordinal_position";
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                names.add(rs.getString(1));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return names;
    }

    private static String where(QFilter[] filters, List<Object> params) {
        StringBuilder sb = new StringBuilder();
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    sb.append(sb.length() == 0 ? " WHERE (" : " AND (").append(f.toSql(params)).append(')');
                }
            }
        }
        return sb.toString();
    }

    static PreparedStatement prepare(String sql, List<Object> params) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, jdbcValue(params.get(i)));
        }
        return ps;
    }

    static void execute(String sql, List<Object> params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    static Object jdbcValue(Object value) {
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Date && !(value instanceof Timestamp) && !(value instanceof java.sql.Date)) {
            return new Timestamp(((Date) value).getTime());
        }
        return value;
    }
}

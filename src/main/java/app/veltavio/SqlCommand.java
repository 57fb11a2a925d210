package app.veltavio;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.bson.types.Decimal128;

import veltavio.tosql.SqlValue;

/**
 * One SQL statement with "?" placeholders and the values for them. A database runs it with the
 * values bound as parameters; a script gets {@link #toSqlString()}, where each value is written
 * as an escaped literal.
 */
public class SqlCommand {

    private final String sql;
    private final List<SqlValue> parameters;

    public SqlCommand(String sql) {
        this(sql, Collections.emptyList());
    }

    public SqlCommand(String sql, List<SqlValue> parameters) {
        this.sql = sql;
        // The list is copied, so later changes to the caller's list leave the statement alone.
        // getParameters hands out a read-only view.
        this.parameters = new ArrayList<>(parameters);
    }

    public String getSql() {
        return sql;
    }

    public List<SqlValue> getParameters() {
        return Collections.unmodifiableList(parameters);
    }

    /**
     * Binds the values to the statement prepared from {@link #getSql()}.
     */
    public void bind(PreparedStatement statement) throws SQLException {
        for (int i = 0; i < parameters.size(); i++) {
            // JDBC parameter indexes start at 1.
            statement.setObject(i + 1, toJdbc(parameters.get(i)));
        }
    }

    private static Object toJdbc(SqlValue value) {
        Object v = value == null ? null : value.getValue();
        if (v instanceof Date) {
            // A java.util.Date is sent as a Timestamp with the same milliseconds. Decimal128 is
            // not a JDBC type, so it is sent as a BigDecimal.
            return new Timestamp(((Date) v).getTime());
        }
        if (v instanceof Decimal128) {
            return ((Decimal128) v).bigDecimalValue();
        }
        return v;
    }

    /**
     * The statement as script text, ending in ";", with the values in place of the placeholders.
     */
    public String toSqlString() {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        // Holds the opening character of the current quoted name or text, and 0 outside one. "["
        // is closed by "]".
        char quote = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            // A "?" inside a quoted name or text is not a placeholder.
            if (quote != 0) {
                // A doubled quote, as in 'it''s', closes the text and opens it again at once, so a
                // "?" inside is still skipped.
                if (c == quote || (quote == '[' && c == ']')) {
                    quote = 0;
                }
                sb.append(c);
            } else if (c == '"' || c == '`' || c == '\'' || c == '[') {
                quote = c;
                sb.append(c);
            } else if (c == '?' && next < parameters.size()) {
                sb.append(literal(parameters.get(next++)));
            } else {
                sb.append(c);
            }
        }
        return sb.append(';').toString();
    }

    static String literal(SqlValue value) {
        Object v = value == null ? null : value.getValue();
        if (v == null) {
            return "NULL";
        }
        if (v instanceof Boolean) {
            // Booleans are written as 1 and 0.
            return ((Boolean) v) ? "1" : "0";
        }
        // Decimal128 extends Number but is excluded here. toPlainString writes 1E+3 as "1000".
        if (v instanceof Number && !(v instanceof Decimal128)) {
            return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
        }
        if (v instanceof Decimal128) {
            return ((Decimal128) v).bigDecimalValue().toPlainString();
        }
        String text;
        if (v instanceof Date) {
            // A new format is made on every call because SimpleDateFormat is not thread-safe.
            // Dates are written in UTC.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            text = format.format((Date) v);
        } else {
            text = v.toString();
        }
        // Single quotes are doubled: it's becomes 'it''s'.
        return "'" + text.replace("'", "''") + "'";
    }

    @Override
    public String toString() {
        return toSqlString();
    }
}

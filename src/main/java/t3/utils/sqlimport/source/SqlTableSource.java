package t3.utils.sqlimport.source;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;

import app.utils.document.Document2;
import t3.utils.codec.DocumentConverter;
import t3.utils.docexport.SyncException;
import t3.utils.pylo.export.QueryResultSet;
import t3.utils.pylo.export.ResultCursor;
import t3.veltavio.connection.SqlSource;

/**
 * Reads the rows of one SQL table as documents, a field per column, for a SQL to MongoDB
 * migration. At most {@code rowLimit} rows are read (-1 for all); {@code fetchSize} is the number
 * of rows the driver fetches at a time (-1 for the driver's default).
 */
public class SqlTableSource implements QueryResultSet {

    private final SqlSource source;
    private final String schema;
    private final String table;
    private final int rowLimit;
    private final int fetchSize;

    private Connection connection;
    private Statement statement;
    private ResultSet rows;

    public SqlTableSource(SqlSource source, String schema, String table, int rowLimit, int fetchSize) {
        this.source = source;
        this.schema = schema;
        this.table = table;
        this.rowLimit = rowLimit;
        this.fetchSize = fetchSize;
    }

    /**
     * Connects and runs the query; the table name is quoted with the server's identifier quote.
     */
    @Override
    public void prepare(Consumer log) {
        try {
            connection = source.openConnection();
            String quote = StringUtils.defaultIfBlank(connection.getMetaData().getIdentifierQuoteString(), "");
            String name = quote + table.replace(quote.isEmpty() ? "\u0000" : quote, quote + quote) + quote;
            if (StringUtils.isNotEmpty(schema)) {
                name = quote + schema.replace(quote.isEmpty() ? "\u0000" : quote, quote + quote) + quote + "." + name;
            }
            statement = connection.createStatement();
            if (rowLimit > 0) {
                statement.setMaxRows(rowLimit);
            }
            if (fetchSize > 0) {
                statement.setFetchSize(fetchSize);
            }
            log.accept("Reading " + getDisplayString());
            rows = statement.executeQuery("SELECT * FROM " + name);
        } catch (SQLException e) {
            throw new SyncException("Could not read " + getDisplayString() + ": " + e.getMessage(), e);
        }
    }

    @Override
    public ResultCursor openCursor() {
        return new ResultCursor() {
            private long position;
            private Boolean hasNext;

            @Override
            public boolean hasNext() {
                try {
                    if (hasNext == null) {
                        hasNext = rows.next();
                    }
                    return hasNext;
                } catch (SQLException e) {
                    throw new SyncException("Could not read " + getDisplayString() + ": " + e.getMessage(), e);
                }
            }

            @Override
            public Document2 next() {
                if (!hasNext()) {
                    throw new IllegalStateException("No more rows in " + getDisplayString());
                }
                hasNext = null;
                position++;
                try {
                    return DocumentConverter.toStrictObject(toDocument(rows));
                } catch (SQLException e) {
                    throw new SyncException("Could not read " + getDisplayString() + ": " + e.getMessage(), e);
                }
            }

            @Override
            public long position() {
                return position;
            }
        };
    }

    private static Document toDocument(ResultSet row) throws SQLException {
        ResultSetMetaData meta = row.getMetaData();
        Document document = new Document();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            document.append(meta.getColumnLabel(i), toValue(row.getObject(i)));
        }
        return document;
    }

    /**
     * SQL values become the BSON values closest to them; other values keep their text.
     */
    private static Object toValue(Object value) throws SQLException {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Integer
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Short || value instanceof Byte) {
            return ((Number) value).intValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof BigDecimal) {
            try {
                return new Decimal128((BigDecimal) value);
            } catch (NumberFormatException e) {
                // More digits than a Decimal128 holds: the exact text is kept.
                return value.toString();
            }
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return new Binary((byte[]) value);
        }
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        return value.toString();
    }

    @Override
    public void close() throws Exception {
        try {
            if (rows != null) {
                rows.close();
            }
            if (statement != null) {
                statement.close();
            }
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    @Override
    public String getDisplayString() {
        String name = StringUtils.isEmpty(schema) ? table : schema + "." + table;
        return name + "@" + source.getSqlConnection().getName();
    }
}

package t3.veltavio.connection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.veltavio.ParameterizedSql;
import app.veltavio.SqlCommand;
import app.veltavio.SqlExecutionException;
import app.veltavio.SqlFormat;
import t3.veltavio.column.ColumnMetadata;
import t3.veltavio.column.SqlRow;
import t3.veltavio.column.ColumnType;
import t3.veltavio.dialect.SqlDialect;

/**
 * An open JDBC connection to a SQL server, as an export writes through it: choosing the target
 * database, running statements in batches with their values as parameters, and committing. SQL
 * failures come as {@link SqlExecutionException}.
 */
public class MetadataSource {

    private final Connection connection;
    private final SqlFormat format;
    /**
     * The saved connection this one was opened from, when known.
     */
    SqlConnection settings;

    public MetadataSource(Connection connection, SqlFormat format) {
        this.connection = connection;
        this.format = format;
    }

    /** Whether the JDBC connection is closed (or can't tell that it is open). */
    public boolean isClosed() {
        try {
            return connection.isClosed();
        } catch (SQLException e) {
            return true;
        }
    }

    public SqlFormat getFormat() {
        return format;
    }

    /**
     * @return The saved connection this one was opened from, or null when it is not known
     */
    public SqlConnection getSettings() {
        return settings;
    }

    /**
     * The server as row conversion sees it: the dialect it speaks.
     */
    public DatabaseConnection getDialect() {
        return settings != null ? settings : () -> format;
    }

    /**
     * Runs the query and opens a cursor over its rows, fetching fetchSize rows at a time; the
     * caller closes it.
     */
    public t3.veltavio.jdbc.ResultCursor openCursor(String sql, int fetchSize) {
        java.sql.Statement statement = null;
        try {
            statement = connection.createStatement();
            statement.setFetchSize(fetchSize);
            return new t3.veltavio.jdbc.ResultCursor(statement.executeQuery(sql));
        } catch (SQLException e) {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ignored) {
                // the query's own error is the one reported
            }
            throw new SqlExecutionException(sql, e.getMessage(), e);
        }
    }

    /**
     * A new builder of statements in the server's dialect.
     */
    public SqlDialect createStatementBuilder() {
        return format.createStatementBuilder();
    }

    /**
     * Runs the query with the values bound to its placeholders, in order.
     *
     * @return All the rows it gives
     */
    public List<SqlRow> queryRows(ParameterizedSql query, List values) {
        SqlCommand command = query.bindList(values);
        try (PreparedStatement statement = connection.prepareStatement(command.getSql())) {
            command.bind(statement);
            List<SqlRow> rows = new ArrayList<>();
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    rows.add(SqlRow.read(result));
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new SqlExecutionException(command.getSql(), e.getMessage(), e);
        }
    }

    /**
     * Makes the named database (or, on servers where a connection stays in one database, the
     * named schema) the default for unqualified names.
     */
    public void useDatabase(String name) {
        try {
            if (format.isPostgres() || format.isOracle() || format.isDB2()) {
                connection.setSchema(name);
            } else {
                connection.setCatalog(name);
            }
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not use database " + name, e);
        }
    }

    public void setAutoCommit(boolean autoCommit) {
        try {
            connection.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not set auto-commit", e);
        }
    }

    public DatabaseMetaData getMetaData() {
        try {
            return connection.getMetaData();
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not read the server's metadata", e);
        }
    }

    /**
     * Runs the commands in order, each with its values bound.
     *
     * @return The number of rows they changed
     */
    public int executeBatch(List commands) {
        int updated = 0;
        for (Object item : commands) {
            SqlCommand command = (SqlCommand) item;
            try (PreparedStatement statement = connection.prepareStatement(command.getSql())) {
                command.bind(statement);
                updated += Math.max(0, statement.executeUpdate());
            } catch (SQLException e) {
                throw new SqlExecutionException(command.getSql(), e.getMessage(), e);
            }
        }
        return updated;
    }

    public void commit() {
        try {
            connection.commit();
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not commit", e);
        }
    }

    /**
     * The tables that match the names (null catalog or schema matches any), each with the
     * metadata of its columns that match the column pattern (null for all).
     */
    public List<TableMetadata> findColumns(String catalog, String schema, String table, String columnPattern) {
        Map<List<String>, TableMetadata> tables = new LinkedHashMap<>();
        try (ResultSet columns = getMetaData().getColumns(catalog, schema, table, columnPattern)) {
            while (columns.next()) {
                List<String> key = Arrays.asList(columns.getString("TABLE_CAT"), columns.getString("TABLE_SCHEM"),
                        columns.getString("TABLE_NAME"));
                tables.computeIfAbsent(key, k -> new TableMetadata(k.get(0), k.get(1), k.get(2), new ArrayList<>()))
                        .getColumns().add(new ColumnMetadata(columns.getString("COLUMN_NAME"),
                                ColumnType.fromJdbc(columns.getInt("DATA_TYPE"), columns.getString("TYPE_NAME"))));
            }
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not read the columns of " + table, e);
        }
        return new ArrayList<>(tables.values());
    }

    /**
     * The tables that the server's metadata lists for the names (null catalog or schema matches
     * any; the schema and table are patterns), of the given types (null for all).
     */
    public List<t3.veltavio.meta.TableInfo> getTables(String catalog, String schemaPattern, String tablePattern, String[] types) {
        List<t3.veltavio.meta.TableInfo> tables = new ArrayList<>();
        try (ResultSet rs = getMetaData().getTables(catalog, schemaPattern, tablePattern, types)) {
            while (rs.next()) {
                tables.add(new t3.veltavio.meta.TableInfo(rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"),
                        rs.getString("TABLE_NAME")));
            }
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not list the tables " + tablePattern, e);
        }
        return tables;
    }

    /**
     * Opens the column metadata of the table in the current database; the caller closes it.
     */
    public MetadataResultSet openColumns(String table) {
        try {
            return new MetadataResultSet(getMetaData().getColumns(connection.getCatalog(), connection.getSchema(), table, null));
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not read the columns of " + table, e);
        }
    }

    void close() throws SQLException {
        connection.close();
    }
}

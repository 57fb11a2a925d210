package t3.veltavio.schema;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import t3.veltavio.connection.SqlConnection;

/**
 * A table of a SQL server as an import reads it: its columns in order, with their JDBC types, and
 * the names of its primary key columns.
 */
public class SourceTable {

    /**
     * A column of the table: its name, its JDBC type ({@link java.sql.Types}) and its description.
     */
    public static class Column {
        private final String name;
        private final int jdbcType;
        private final SourceColumn sourceColumn;

        public Column(String name, int jdbcType, String typeName) {
            this.name = name;
            this.jdbcType = jdbcType;
            // The type name is kept only in this SourceColumn, for display.
            this.sourceColumn = new SourceColumn(name, typeName);
        }

        public String getName() {
            return name;
        }

        public int getJdbcType() {
            return jdbcType;
        }

        public SourceColumn getSourceColumn() {
            return sourceColumn;
        }
    }

    private final List<Column> columns;
    private final List<String> primaryKeyColumns;

    public SourceTable(List<Column> columns, List<String> primaryKeyColumns) {
        this.columns = columns;
        this.primaryKeyColumns = primaryKeyColumns;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public List<String> getPrimaryKeyColumns() {
        return primaryKeyColumns;
    }

    /**
     * Reads the columns and the primary key of the table from the server's metadata; the schema
     * may be null.
     */
    public static SourceTable read(SqlConnection connection, String schema, String table) throws SQLException {
        List<Column> columns = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        // The connection is opened for this read alone and closed even when a read fails.
        try (Connection jdbc = connection.openConnection()) {
            DatabaseMetaData meta = jdbc.getMetaData();
            // "%" matches every column. The table name is a JDBC pattern, so "_" and "%" in it
            // match other characters too. A null schema does not narrow the search.
            try (ResultSet rs = meta.getColumns(jdbc.getCatalog(), schema, table, "%")) {
                // JDBC returns these by ordinal position within one table, so the list keeps the
                // table's column order.
                while (rs.next()) {
                    columns.add(new Column(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME")));
                }
            }
            // JDBC sorts primary key rows by column name, so for a composite key this is name
            // order, not key sequence.
            try (ResultSet rs = meta.getPrimaryKeys(jdbc.getCatalog(), schema, table)) {
                while (rs.next()) {
                    keys.add(rs.getString("COLUMN_NAME"));
                }
            }
        }
        // A table that is not found gives two empty lists, not an exception.
        return new SourceTable(columns, keys);
    }
}

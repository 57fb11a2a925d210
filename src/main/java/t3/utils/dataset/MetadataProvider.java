package t3.utils.dataset;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;

import app.veltavio.TableRef;
import t3.veltavio.column.ColumnMetadata;
import t3.veltavio.column.ColumnType;
import t3.veltavio.meta.ForeignKeyInfo;

import t3.veltavio.connection.MetadataSource;

/**
 * Reads the column names of the datasets of a model from the SQL server: a table's from the
 * server's metadata, a query's from the result its SQL describes. A placeholder has none.
 */
public class MetadataProvider {

    private final MetadataSource source;

    public MetadataProvider(MetadataSource source) {
        this.source = source;
    }

    /**
     * @throws SQLException If the dataset can't be read, e.g. a table that doesn't exist or a
     *             query that doesn't compile
     */
    public List<String> getColumns(Dataset dataset) throws SQLException {
        DatabaseMetaData metaData = source.getMetaData();
        List<String> names = new ArrayList<>();
        if (dataset instanceof TableDataset) {
            TableDataset table = (TableDataset) dataset;
            // JDBC treats the table name as a pattern, where _ and % match any characters. A null
            // catalog or schema doesn't narrow the search, and a null column pattern reads all
            // columns.
            try (ResultSet columns = metaData.getColumns(table.getCatalog(), table.getSchema(), table.getTableName(), null)) {
                while (columns.next()) {
                    names.add(columns.getString("COLUMN_NAME"));
                }
            }
            // JDBC gives an empty result, not an error, for a table that doesn't exist, hence this
            // check.
            if (names.isEmpty()) {
                throw new SQLException("No table " + table.getTableName() + " was found");
            }
        } else if (dataset instanceof Query) {
            // The query is only prepared, never run; the driver describes its result from the SQL.
            try (PreparedStatement statement = metaData.getConnection().prepareStatement(((Query) dataset).getQuery())) {
                ResultSetMetaData result = statement.getMetaData();
                // Drivers may return null when they can't tell the result's shape without running
                // the query.
                if (result == null) {
                    throw new SQLException("The query of " + dataset.getName() + " gives no result");
                }
                for (int i = 1; i <= result.getColumnCount(); i++) {
                    // The label is the AS alias where there is one; JDBC numbers columns from 1.
                    names.add(result.getColumnLabel(i));
                }
            }
        } else {
            // Placeholders and other kinds of dataset have no columns.
            return Collections.emptyList();
        }
        return names;
    }

    /**
     * @return The dataset's columns with their kinds: a table's from the server's metadata, a
     *         query's from its result; none for a placeholder
     * @throws SQLException If the dataset can't be read
     */
    public List<ColumnMetadata> columnsOf(Dataset dataset) throws SQLException {
        List<ColumnMetadata> result = new ArrayList<>();
        if (dataset instanceof TableDataset) {
            TableDataset table = (TableDataset) dataset;
            try (ResultSet columns = source.getMetaData().getColumns(table.getCatalog(), table.getSchema(), table.getTableName(), null)) {
                while (columns.next()) {
                    result.add(new ColumnMetadata(columns.getString("COLUMN_NAME"),
                            ColumnType.fromJdbc(columns.getInt("DATA_TYPE"), columns.getString("TYPE_NAME"))));
                }
            }
            // Same check as in getColumns. Datasets that are neither tables nor queries fall
            // through to an empty list.
            if (result.isEmpty()) {
                throw new SQLException("No table " + table.getTableName() + " was found");
            }
        } else if (dataset instanceof Query) {
            try (PreparedStatement statement = source.getMetaData().getConnection().prepareStatement(((Query) dataset).getQuery())) {
                ResultSetMetaData meta = statement.getMetaData();
                if (meta == null) {
                    throw new SQLException("The query of " + dataset.getName() + " gives no result");
                }
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    result.add(new ColumnMetadata(meta.getColumnLabel(i), ColumnType.fromJdbc(meta.getColumnType(i), meta.getColumnTypeName(i))));
                }
            }
        }
        return result;
    }

    /**
     * @return The foreign keys of the table and those that point at it; empty when the server's
     *         metadata can't be read
     */
    public List<ForeignKeyInfo> foreignKeys(TableRef table) {
        List<ForeignKeyInfo> result = new ArrayList<>();
        try {
            DatabaseMetaData metaData = source.getMetaData();
            // Imported keys are the table's own, and exported keys point at it. A key from the
            // table to itself comes back in both reads, so it appears twice.
            try (ResultSet rs = metaData.getImportedKeys(table.getCatalog(), table.getSchema(), table.getName())) {
                readKeys(rs, result);
            }
            try (ResultSet rs = metaData.getExportedKeys(table.getCatalog(), table.getSchema(), table.getName())) {
                readKeys(rs, result);
            }
        } catch (SQLException e) {
            // Logged, not thrown. The list keeps any keys read before the failure, so it is empty
            // only if the first read fails.
            org.pmw.tinylog.Logger.warn(e, "read the foreign keys of {}", table);
        }
        return result;
    }

    private static void readKeys(ResultSet rs, List<ForeignKeyInfo> result) throws SQLException {
        // LinkedHashMap keeps the keys in the order they are first seen.
        Map<String, List<KeyPair>> columns = new LinkedHashMap<>();
        Map<String, TableRef[]> tables = new LinkedHashMap<>();
        while (rs.next()) {
            TableRef from = new TableRef(rs.getString("FKTABLE_CAT"), rs.getString("FKTABLE_SCHEM"), rs.getString("FKTABLE_NAME")).resolve();
            TableRef to = new TableRef(rs.getString("PKTABLE_CAT"), rs.getString("PKTABLE_SCHEM"), rs.getString("PKTABLE_NAME")).resolve();
            // Rows are grouped per key, so a multi-column key becomes one ForeignKeyInfo with its
            // column pairs in row order. Unnamed keys between the same two tables merge into one.
            String key = from + "|" + to + "|" + rs.getString("FK_NAME");
            tables.put(key, new TableRef[] { from, to });
            // Each pair is (referring column, referenced column).
            columns.computeIfAbsent(key, k -> new ArrayList<>()).add(new KeyPair(rs.getString("FKCOLUMN_NAME"), rs.getString("PKCOLUMN_NAME")));
        }
        tables.forEach((key, ends) -> result.add(new ForeignKeyInfo(ends[0], ends[1], columns.get(key))));
    }
}

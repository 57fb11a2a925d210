package t3.utils.dataset;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
            try (ResultSet columns = metaData.getColumns(table.getCatalog(), table.getSchema(), table.getTable(), null)) {
                while (columns.next()) {
                    names.add(columns.getString("COLUMN_NAME"));
                }
            }
            if (names.isEmpty()) {
                throw new SQLException("No table " + table.getTable() + " was found");
            }
        } else if (dataset instanceof Query) {
            try (PreparedStatement statement = metaData.getConnection().prepareStatement(((Query) dataset).getQuery())) {
                ResultSetMetaData result = statement.getMetaData();
                if (result == null) {
                    throw new SQLException("The query of " + dataset.getName() + " gives no result");
                }
                for (int i = 1; i <= result.getColumnCount(); i++) {
                    names.add(result.getColumnLabel(i));
                }
            }
        } else {
            return Collections.emptyList();
        }
        return names;
    }
}

package t3.veltavio.connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlExecutionException;
import t3.veltavio.column.ColumnMetadata;
import t3.veltavio.column.ColumnType;

/**
 * The columns of a table as the server's metadata lists them, read on request. Closing it closes
 * the metadata result.
 */
public class MetadataResultSet implements AutoCloseable {

    private final ResultSet columns;

    public MetadataResultSet(ResultSet columns) {
        this.columns = columns;
    }

    /**
     * @return The metadata of each column not read yet, in the table's order
     */
    public List<ColumnMetadata> fetchAll() {
        // Reading goes on from the cursor's current position. A second call gives an empty list
        // once the first has read to the end.
        List<ColumnMetadata> list = new ArrayList<>();
        try {
            while (columns.next()) {
                list.add(new ColumnMetadata(columns.getString("COLUMN_NAME"),
                        ColumnType.fromJdbc(columns.getInt("DATA_TYPE"), columns.getString("TYPE_NAME"))));
            }
        } catch (SQLException e) {
            // A failure partway through drops the columns read so far, and nothing is returned.
            throw new SqlExecutionException("Could not read the columns", e);
        }
        return list;
    }

    @Override
    public void close() {
        try {
            columns.close();
        } catch (SQLException e) {
            // A failed close is only logged, so close never throws inside try-with-resources.
            Logger.warn(e, "Could not close the column metadata");
        }
    }
}

package t3.veltavio.column;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * One row read from a SQL result: its values, each with the label of its column. The values are
 * read when the row is made, so the row stays valid after the result moves on.
 */
public class SqlRow {

    private final String[] names;
    private final ColumnInfo[] columns;

    public SqlRow(String[] names, ColumnInfo[] columns) {
        this.names = names;
        this.columns = columns;
    }

    /**
     * Reads the current row of the result.
     */
    public static SqlRow read(ResultSet result) throws SQLException {
        ResultSetMetaData meta = result.getMetaData();
        int count = meta.getColumnCount();
        String[] names = new String[count];
        ColumnInfo[] columns = new ColumnInfo[count];
        for (int i = 0; i < count; i++) {
            int jdbcType = meta.getColumnType(i + 1);
            ColumnType type = ColumnType.fromJdbc(jdbcType, meta.getColumnTypeName(i + 1));
            Object value;
            switch (type) {
                case TIMESTAMP:
                    value = jdbcType == Types.DATE ? result.getDate(i + 1) : result.getTimestamp(i + 1);
                    break;
                case BYTES:
                    value = result.getBytes(i + 1);
                    break;
                default:
                    value = result.getObject(i + 1);
            }
            names[i] = meta.getColumnLabel(i + 1);
            columns[i] = new ColumnInfo(type, value, jdbcType == Types.ARRAY || jdbcType == Types.STRUCT);
        }
        return new SqlRow(names, columns);
    }

    /**
     * @return The values in column order, with null in the place of each SQL NULL
     */
    public ColumnInfo[] getColumns() {
        ColumnInfo[] values = new ColumnInfo[columns.length];
        for (int i = 0; i < columns.length; i++) {
            values[i] = columns[i].getValue() == null ? null : columns[i];
        }
        return values;
    }

    public String getColumnName(int index) {
        return names[index];
    }

    /**
     * @return The column with the label (its value null for SQL NULL), or null when the row has
     *         none
     */
    public ColumnInfo getColumn(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return columns[i];
            }
        }
        return null;
    }
}

package t3.utils.sqlexport.model;

import veltavio.tosql.SqlType;
import veltavio.tosql.SqlValue;

/**
 * What an export has counted for one table: the last value of its row counter, which a rerun
 * continues from.
 */
public class TableStats {

    /**
     * Starts at an INT32 zero, so a first run counts from 0.
     */
    private SqlValue rowCount = new SqlValue(SqlType.INT32, 0);

    public SqlValue getRowCount() {
        return rowCount;
    }

    public void setRowCount(SqlValue rowCount) {
        this.rowCount = rowCount;
    }
}

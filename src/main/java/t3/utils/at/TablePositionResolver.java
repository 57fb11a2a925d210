package t3.utils.at;

import java.util.Optional;

/**
 * Resolves a table's rows (by key) and columns to their current positions and back, so a selection
 * can outlive a re-sort or reload of the table.
 */
public interface TablePositionResolver {

    /** The position of the column, or -1 when the table doesn't show it. */
    int columnIndexOf(TableColumnItem column);

    /** The position of the row with the given key, or -1 when the table doesn't hold it. */
    int rowIndexOf(String rowKey);

    /** The column at the position, empty when there is none. */
    Optional<TableColumnItem> columnAt(int index);

    /** The key of the row at the position, empty when there is none. */
    Optional<String> rowAt(int index);
}

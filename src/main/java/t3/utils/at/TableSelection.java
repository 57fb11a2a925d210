package t3.utils.at;

import java.util.List;
import java.util.Optional;

import com.google.common.collect.ImmutableList;

/**
 * A table selection held by row keys and column, independent of positions (for the clipboard and
 * for restoring a selection after a reload).
 */
public class TableSelection {

    private final ImmutableList<String> rows;
    private final TableColumnItem column;

    public TableSelection(List<String> rows, TableColumnItem column) {
        this.rows = ImmutableList.copyOf(rows);
        this.column = column;
    }

    public List<String> getRows() {
        return rows;
    }

    public Optional<TableColumnItem> getColumn() {
        return Optional.ofNullable(column);
    }
}

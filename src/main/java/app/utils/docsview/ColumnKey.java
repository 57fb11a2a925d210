package app.utils.docsview;

import java.util.Objects;

import t3.utils.docsview.tableview.SortColumn;

/**
 * Identifies a table view column across refreshes: its level path and its column type.
 */
public final class ColumnKey {
    final ViewLevelPath path;
    final SortColumn type;

    ColumnKey(ViewLevelPath path, SortColumn type) {
        this.path = path;
        this.type = type;
    }

    /**
     * Equality over both parts lets a key built anew on each refresh find the state stored under
     * an equal key. hashCode must stay consistent with it.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ColumnKey && Objects.equals(path, ((ColumnKey) o).path)
                && Objects.equals(type, ((ColumnKey) o).type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, type);
    }
}

package t3.veltavio.model;

import java.util.List;
import java.util.Optional;

import t3.veltavio.column.ColumnMetadata;

/**
 * The columns of a table, looked up by name: an exact match first, else one that differs only in
 * case (as unquoted SQL names do).
 */
public class ColumnMetadataIndex {

    private final List<ColumnMetadata> columns;

    public ColumnMetadataIndex(List<ColumnMetadata> columns) {
        this.columns = columns;
    }

    public Optional<ColumnMetadata> findColumn(String name) {
        // Exact match first, so with "Id" and "ID" both present "ID" finds "ID". Among case-only
        // matches the first in list order wins. Empty if none match.
        Optional<ColumnMetadata> exact = columns.stream().filter(c -> c.getName().equals(name)).findFirst();
        return exact.isPresent() ? exact : columns.stream().filter(c -> c.getName().equalsIgnoreCase(name)).findFirst();
    }
}

package t3.utils.mapping;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import t3.utils.dataset.Dataset;
import t3.utils.dataset.MetadataProvider;
import t3.veltavio.column.ColumnMetadata;

/**
 * Reads the columns of datasets through a metadata provider, each dataset once.
 */
public class CachedMetadata {

    private final MetadataProvider provider;
    /**
     * Keyed by the dataset itself, so Dataset equality decides whether its columns were read
     * already.
     */
    private final Map<Dataset, List<ColumnMetadata>> columns = new HashMap<>();

    public CachedMetadata(MetadataProvider provider) {
        this.provider = provider;
    }

    /**
     * @return The dataset's column names, read once
     * @throws SQLException If the dataset's columns can't be read
     */
    public List<String> columnNames(Dataset dataset) throws SQLException {
        List<ColumnMetadata> list = columns.get(dataset);
        if (list == null) {
            // A failed read throws before anything is stored, so the next call reads again.
            list = provider.columnsOf(dataset);
            columns.put(dataset, list);
        }
        // A new list of names on every call; the cached metadata list is never handed out.
        return list.stream().map(ColumnMetadata::getName).collect(Collectors.toList());
    }
}

package t3.eldanex.gui.mapping;

import java.util.Collections;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.utils.dataset.Dataset;
import t3.utils.mapping.ColumnLookup;

/**
 * The mapping editor's column lookup: reads a dataset's column names from its host's SQL
 * connection; none while the editor has no connection or the columns can't be read.
 */
class MetadataLookup implements ColumnLookup {

    /**
     * The editor supplies the metadata provider and its cached metadata.
     */
    private final QueryMappingEditor editor;

    MetadataLookup(QueryMappingEditor editor) {
        this.editor = editor;
    }

    @Override
    public List<String> columnNames(Dataset dataset) {
        // Without a provider there is nothing to read, so getCachedMetadata is never reached.
        if (editor.getMetadataProvider() == null) {
            return Collections.emptyList();
        }
        // Any failure is logged and read as no columns, so callers never get an exception from
        // this lookup.
        try {
            return editor.getCachedMetadata().columnNames(dataset);
        } catch (Exception e) {
            Logger.warn(e, "read the columns of {}", dataset.getName());
            return Collections.emptyList();
        }
    }
}

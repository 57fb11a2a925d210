package t3.utils.export.node;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.Document2;
import t3.utils.pylo.export.ListExport;
import t3.utils.pylo.export.QueryResultSet;

/**
 * The documents selected in a view, or of a results list the page it shows (its table's
 * documents). The export writes their fields; the view's columns are not kept.
 */
public class ExportCellsSource extends ViewBoundSource {

    private final List<Document2> documents;
    private final String description;

    public ExportCellsSource(List<Document2> documents, List columns, String databaseName, String collectionName) {
        // The columns are not kept; the export writes the documents' own fields.
        this(documents, "Selected documents", "The selected documents", databaseName, collectionName);
    }

    /**
     * For a view fed from elsewhere, the documents of the page it shows: context names where the
     * documents come from.
     */
    public ExportCellsSource(List<Document2> documents, String context, List columns, Object options) {
        // No database; the context takes the collection name's place.
        this(documents, "Documents of this page", "The documents of the page shown", null, context);
    }

    private ExportCellsSource(List<Document2> documents, String label, String description, String databaseName,
            String collectionName) {
        // No connection id: the documents are already in memory.
        super(ExportSourceType.CELLS, label, null, databaseName, collectionName);
        // A copy of the list, so later changes to the caller's list do not change what is
        // exported.
        this.documents = new ArrayList<>(documents);
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    protected QueryResultSet createResultSet(ExportRequestFactory request) {
        // The request's offset and limit are not applied; every document in the list is written.
        return new ListExport(documents, getLabel());
    }
}

package t3.utils.export.node;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.Document2;
import t3.utils.pylo.export.ListExport;
import t3.utils.pylo.export.QueryResultSet;

/**
 * The documents selected in a view. The export writes their fields; the view's columns are not
 * kept.
 */
public class ExportCellsSource extends ViewBoundSource {

    private final List<Document2> documents;

    public ExportCellsSource(List<Document2> documents, List columns, String databaseName, String collectionName) {
        super(ExportSourceType.CELLS, "Selected documents", null, databaseName, collectionName);
        this.documents = new ArrayList<>(documents);
    }

    /**
     * For a view fed from elsewhere: context names where the documents come from.
     */
    public ExportCellsSource(List<Document2> documents, String context, List columns, Object options) {
        this(documents, columns, null, context);
    }

    @Override
    public String getDescription() {
        return "The selected documents";
    }

    @Override
    protected QueryResultSet createResultSet(ExportRequestFactory request) {
        return new ListExport(documents, getLabel());
    }
}

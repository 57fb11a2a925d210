package t3.utils.export.node;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.Document2;
import t3.utils.mongoquery.PageRequest;
import t3.utils.pylo.export.QueryResultSet;
import t3.utils.pylo.export.QueryHandle;

/**
 * The documents a view has read, followed by those its query gives after them: each export runs
 * the query again for those, and the view's own cursor is left to the view. The export writes
 * their fields; the view's columns are not kept.
 */
public class ExportDocumentsSource extends ViewBoundSource {

    private final List<Document2> documents;
    private final PageRequest query;

    /**
     * @param query the query that gave the documents (from its start on), run again for the rest;
     *              null for the documents alone
     */
    public ExportDocumentsSource(String label, List<Document2> documents, PageRequest query, List columns,
            String databaseName, String collectionName) {
        super(ExportSourceType.DOCUMENTS, label, null, databaseName, collectionName);
        // A copy of the list, so the view adding documents later does not change this export.
        this.documents = new ArrayList<>(documents);
        this.query = query;
    }

    /**
     * For a view fed from elsewhere: context names where the documents come from.
     */
    public ExportDocumentsSource(String label, List<Document2> documents, PageRequest query, String context,
            List columns, Object options) {
        this(label, documents, query, columns, null, context);
    }

    @Override
    public String getDescription() {
        // With no query only the documents read are exported.
        return query == null ? "All the documents of the results" : "The documents of the current cursor";
    }

    @Override
    protected QueryResultSet createResultSet(ExportRequestFactory request) {
        // A copy, so moving the skip leaves the view's query and cursor as they were.
        PageRequest rest = query == null ? null : query.copy();
        if (rest != null) {
            // Resumes after what was read: a query started at 100 with 50 documents read goes on
            // from 150.
            rest.setSkip(query.getStart() + documents.size());
        }
        // A null cursor means only the documents held are exported.
        return new QueryHandle(documents, rest == null ? null : rest.getCursor(), getLabel());
    }
}

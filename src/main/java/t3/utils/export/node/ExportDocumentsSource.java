package t3.utils.export.node;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.client.MongoCursor;

import app.utils.connman.Connection2;
import app.utils.document.Document2;
import t3.eldanex.gui.schema.ExportFilterSettings;
import t3.utils.export.core.ScanExecutor;
import t3.utils.pylo.export.QueryResultSet;
import t3.utils.pylo.export.QueryHandle;

/**
 * The documents a view has read, followed by those its still open cursor has not yet given. The
 * export writes their fields; the view's columns are not kept.
 */
public class ExportDocumentsSource extends ViewBoundSource {

    private final List<Document2> documents;
    private final MongoCursor cursor;

    public ExportDocumentsSource(String label, List<Document2> documents, MongoCursor cursor, List columns,
            String databaseName, String collectionName) {
        super(ExportSourceType.DOCUMENTS, label, null, databaseName, collectionName);
        this.documents = new ArrayList<>(documents);
        this.cursor = cursor;
    }

    /**
     * For a view fed from elsewhere: context names where the documents come from.
     */
    public ExportDocumentsSource(String label, List<Document2> documents, MongoCursor cursor, String context,
            List columns, Object options) {
        this(label, documents, cursor, columns, null, context);
    }

    @Override
    public String getDescription() {
        return cursor == null ? "The documents shown" : "The documents of the current cursor";
    }

    @Override
    protected QueryResultSet createResultSet(ExportRequestFactory request) {
        return new QueryHandle(documents, cursor, getLabel());
    }

    /** Scans the documents the view has read, leaving its cursor to the export. */
    @Override
    public ScanExecutor.ScanTask createScanTask(Connection2 connection, ExportFilterSettings filterSettings) {
        return ScanExecutor.ScanTask.of(getNodeName(), () -> new QueryHandle(documents, null, getLabel()), filterSettings);
    }
}

package t3.utils.export.node;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.TriConsumer;
import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.ObjectField;
import t3.utils.export.SqlColumnMapping;
import t3.utils.pylo.export.QueryResultSet;
import t3.utils.pylo.export.ResultCursor;

/**
 * Scans a set of documents in the background: reads them all and merges their fields into one
 * document that holds every field path found, with the types counted on each field (see
 * {@link SqlColumnMapping#getWeightedTypes}). Fields of embedded documents, and of documents in
 * arrays, are merged below their field.
 */
public class DocumentScanTask {

    /**
     * Starts the scan.
     *
     * @param resultSet the documents to scan; closed when the scan ends
     * @param onScanned given the merged document, the number of documents read and the result
     *            set, once all are read
     * @param log told the progress messages of preparing the result set, may be null
     * @return completes when the scan and the callback have ended, exceptionally when either
     *         failed
     */
    public CompletableFuture<Void> run(QueryResultSet resultSet, TriConsumer onScanned, Consumer log) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        new NamedThread(() -> {
            try {
                Document2 merged = new Document2();
                long count = 0;
                try {
                    resultSet.prepare(log == null ? message -> { } : log);
                    ResultCursor cursor = resultSet.openCursor();
                    while (cursor.hasNext()) {
                        Document2 document = cursor.next();
                        if (document != null) {
                            merge(merged, document.getFields());
                            count++;
                        }
                    }
                } finally {
                    close(resultSet);
                }
                onScanned.accept(merged, count, resultSet);
                future.complete(null);
            } catch (Throwable e) {
                Logger.error(e, "Scan of {} failed", resultSet.getDisplayString());
                future.completeExceptionally(e);
            }
        }, "ExportTask::run").start();
        return future;
    }

    private static void merge(ObjectField target, List<DocumentField> fields) {
        for (DocumentField field : fields) {
            DocumentField node = target.getField(field.getName());
            if (node == null) {
                node = new ObjectField(null, field.getName(), field.getFieldType());
                target.addField(node);
            }
            SqlColumnMapping.countType(node, field.getFieldType());
            if (field instanceof ObjectField) {
                merge((ObjectField) node, ((ObjectField) field).getFields());
            } else if (field instanceof ArrayField) {
                for (DocumentField element : ((ArrayField) field).getChildren()) {
                    if (element instanceof ObjectField) {
                        merge((ObjectField) node, ((ObjectField) element).getFields());
                    }
                }
            }
        }
    }

    private static void close(QueryResultSet resultSet) {
        try {
            resultSet.close();
        } catch (Exception e) {
            Logger.warn(e, "Cannot close {}", resultSet.getDisplayString());
        }
    }
}

package t3.utils.codec.fields;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager2;
import app.utils.docsview.DocumentsViewState;
import app.utils.docsview.DocumentsViewTasks;
import app.utils.docsview.OperationLogger;
import t3.utils.codec.DocumentConverter;
import t3.utils.docexport.collection.CollectionWriter;
import t3.utils.executors.TaskExecutors;
import t3.utils.export.InsertionMode;
import t3.utils.mongo.copy.DocumentExporter;
import t3.utils.operations.OperationManager;
import t3.utils.transfer.core.TaskRunner;

/**
 * The application's document transfers: copies a collection's documents (and, if asked, its
 * indexes) into another collection, possibly on another server, in the background, reporting
 * progress and the outcome to the documents view that started it. As the application's task
 * runner it also runs the transfer tasks of SQL migrations and data masking.
 */
public class DocumentTransferRunner extends TaskRunner implements DocumentExporter {

    private static final String LOG_TAG = "Copy Documents";
    /** Progress is reported after this many documents. */
    private static final int PROGRESS_STEP = 1000;

    // Kept for the transfer jobs that the SQL migration hands to this runner.
    private final OperationManager operations;
    private final ConnectionManager2 connections;
    private final Supplier<Shell> shellSupplier;

    public DocumentTransferRunner(OperationManager operations, ConnectionManager2 connections, Supplier<Shell> shellSupplier) {
        this.operations = operations;
        this.connections = connections;
        this.shellSupplier = shellSupplier;
    }

    /**
     * The target is prepared and written by a {@link CollectionWriter} in the given insertion mode;
     * the writer's bulk writes go on past a failing document, so {@code ordered} does not change
     * them.
     */
    @Override
    public DocumentsViewState startCopyOperation(Connection2 sourceConnection, String sourceDatabase,
            String sourceCollection, OperationLogger logger, Connection2 targetConnection, String targetDatabase,
            String targetCollection, InsertionMode mode, boolean ordered, boolean copyIndexes, boolean truncate) {
        DocumentsViewState state = new DocumentsViewState();
        Runnable task = () -> copy(sourceConnection, sourceDatabase, sourceCollection, logger,
                new CollectionWriter(targetConnection, targetDatabase, targetCollection, mode), copyIndexes, truncate);
        Future future = TaskExecutors.secondaryExecutor.submit(task);
        DocumentsViewTasks.track(logger, task, future, state);
        return state;
    }

    private void copy(Connection2 sourceConnection, String sourceDatabase, String sourceCollection,
            OperationLogger logger, CollectionWriter writer, boolean copyIndexes, boolean truncate) {
        long copied = 0;
        try {
            MongoCollection<Document> source = sourceConnection.getDatabase(sourceDatabase).getCollection(sourceCollection);
            long total = source.estimatedDocumentCount();
            writer.open();
            if (truncate) {
                writer.clear();
            }
            if (copyIndexes) {
                // The _id index comes with the collection.
                List<Document> indexes = source.listIndexes().into(new ArrayList<>()).stream()
                        .filter(index -> !"_id_".equals(index.getString("name")))
                        .collect(Collectors.toList());
                writer.createIndexes(indexes);
            }
            try (MongoCursor<Document> cursor = source.find().iterator()) {
                while (cursor.hasNext()) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new CancellationException("The copy was cancelled.");
                    }
                    writer.write(DocumentConverter.toStrictObject(cursor.next()), writer.getProgress());
                    copied++;
                    if (copied % PROGRESS_STEP == 0) {
                        logger.updateProgress(copied, total);
                    }
                }
            }
            writer.flush(writer.getProgress());
            logger.updateProgress(copied, Math.max(copied, total));
            logger.info(LOG_TAG, String.format("%d document(s) copied from %s.%s, %d skipped.",
                    writer.getProgress().getWritten(), sourceDatabase, sourceCollection, writer.getProgress().getSkipped()));
        } catch (Exception e) {
            Logger.warn(e, "Copying {}.{} failed after {} document(s)", sourceDatabase, sourceCollection, copied);
            logger.error(LOG_TAG, e);
        } finally {
            writer.close();
        }
    }
}

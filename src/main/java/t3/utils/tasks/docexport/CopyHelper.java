package t3.utils.tasks.docexport;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import app.eldanex.gui.CopyTask;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager2;
import app.utils.docsview.DocumentsViewState;
import t3.eldanex.gui.checks.SafeCalls;
import t3.utils.export.ClashResolution;
import t3.utils.export.InsertionMode;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationManager;
import t3.utils.tasks.TaskRegistry;
import t3.utils.tasks.docexport.results.CopyResult;

/**
 * Runs collection copies in the background: the documents (written as the task's insertion mode
 * says), then the indexes and the collection options when asked for. Each copy reports to its
 * operation: a progress message when it is done, a failure otherwise.
 */
public class CopyHelper {

    private final OperationManager operations;
    private final ConnectionManager2 connections;
    private final Supplier<Shell> shell;

    public CopyHelper(OperationManager operations, ConnectionManager2 connections, Supplier<Shell> shell) {
        this.operations = operations;
        this.connections = connections;
        this.shell = shell;
    }

    /**
     * Whether the server can copy by itself: source and target on one server and no filter.
     */
    public static boolean isDirectCopyPossible(Connection2 sourceConnection, String sourceDatabase, String sourceCollection,
            Connection2 targetConnection, String targetDatabase, String targetCollection, Object filter) {
        return sourceConnection != null && sourceConnection.isSameAs(targetConnection) && filter == null
                && !(sourceDatabase.equals(targetDatabase) && sourceCollection.equals(targetCollection));
    }

    public DocumentsViewState copyCollection(Operation operation, CopyTask task) {
        return copyCollectionWithResult(operation, task).getViewState();
    }

    public CopyResult copyCollectionWithResult(Operation operation, CopyTask task) {
        return start(operation, task, CompletableFuture.completedFuture(null));
    }

    /** Starts the copy once the earlier copies have ended (whether or not they worked). */
    public DocumentsViewState copyCollectionAfter(Operation operation, CopyTask task, List<CopyResult> earlier) {
        CompletableFuture<?>[] waits = earlier.stream()
                .map(r -> r.getCompletion().handle((n, e) -> n)).toArray(CompletableFuture[]::new);
        return start(operation, task, CompletableFuture.allOf(waits)).getViewState();
    }

    private CopyResult start(Operation operation, CopyTask task, CompletableFuture<?> after) {
        DocumentsViewState state = new DocumentsViewState();
        CompletableFuture<Long> completion = after.thenApplyAsync(ignored -> copy(task));
        TaskRegistry.register(state, completion, task);
        completion.whenComplete((count, error) -> {
            if (error != null) {
                Throwable cause = error.getCause() != null ? error.getCause() : error;
                operation.fail("Copy failed: " + cause.getMessage(), cause);
            } else {
                String message = count + " documents copied";
                operation.progress(message);
                operation.markDone(message);
            }
        });
        return new CopyResult(state, completion);
    }

    /** Copies the documents, then indexes and options; returns the number of documents written. */
    static long copy(CopyTask task) {
        MongoDatabase sourceDb = task.getSourceConnection().getDatabase(task.getSourceDatabase().getName());
        MongoCollection<Document> source = sourceDb.getCollection(task.getSourceCollection().getName());
        MongoDatabase targetDb = task.getTargetConnection().getDatabase(task.getTargetDatabase().getName());
        String targetName = task.getTargetCollectionName();
        InsertionMode mode = Objects.requireNonNullElse(task.getInsertionMode(), InsertionMode.ABORT);
        if (task.getClashResolution() == ClashResolution.REPLACE_TARGET) {
            targetDb.getCollection(targetName).deleteMany(new Document());
        } else if (mode == InsertionMode.DROP_EXISTING_COLLECTION) {
            targetDb.getCollection(targetName).drop();
        } else if (mode == InsertionMode.CLEAR_EXISTING_COLLECTION) {
            targetDb.getCollection(targetName).deleteMany(new Document());
        }
        if (!SafeCalls.findCollection(targetDb, targetName).isPresent()) {
            // A new target gets the source's options (validator, capped size...) when asked for
            Document create = new Document("create", targetName);
            if (task.isCopyOptions()) {
                SafeCalls.findCollection(sourceDb, source.getNamespace().getCollectionName())
                        .map(info -> info.get("options", Document.class)).ifPresent(create::putAll);
            }
            targetDb.runCommand(create);
        }
        MongoCollection<Document> target = targetDb.getCollection(targetName);
        long count = 0;
        for (Document doc : task.getCopyFilter() == null ? source.find() : source.find(task.getCopyFilter())) {
            if (write(target, doc, mode)) {
                count++;
            }
        }
        if (task.isCopyIndexes()) {
            List<Document> specs = new ArrayList<>();
            for (Document index : source.listIndexes()) {
                if (!"_id_".equals(index.getString("name"))) {
                    index.remove("v");
                    index.remove("ns");
                    specs.add(index);
                }
            }
            if (!specs.isEmpty()) {
                targetDb.runCommand(new Document("createIndexes", targetName).append("indexes", specs));
            }
        }
        Logger.info("Copied {} documents to {}.{}", count, targetDb.getName(), targetName);
        return count;
    }

    /** Writes the document as the mode says; false when it was skipped. */
    private static boolean write(MongoCollection<Document> target, Document doc, InsertionMode mode) {
        Object id = doc.get("_id");
        switch (mode) {
            case OVERWRITE_EXISTING:
                target.replaceOne(Filters.eq("_id", id), doc, new ReplaceOptions().upsert(true));
                break;
            case SKIP:
                if (target.countDocuments(Filters.eq("_id", id)) > 0) {
                    return false;
                }
                target.insertOne(doc);
                break;
            case INSERT_WITH_NEW_ID_ON_CLASH:
                if (id != null && target.countDocuments(Filters.eq("_id", id)) > 0) {
                    doc.remove("_id");
                }
                target.insertOne(doc);
                break;
            case ALWAYS_INSERT_WITH_NEW_ID:
                doc.remove("_id");
                target.insertOne(doc);
                break;
            default:
                target.insertOne(doc);
        }
        return true;
    }
}

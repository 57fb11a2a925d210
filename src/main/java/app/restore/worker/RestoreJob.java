/*
 * Starts an asynchronous restore of one collection and returns a future that the restore thread
 * completes. A BatchCursor is chosen by action type and handed, with the overwrite, skip and
 * insert key sets, to a RestoreWorker on a new named thread. The worker reads restorer, connection
 * and database from this job to build its executor. cancel interrupts that thread, and the worker
 * checks for interruption before each submission.
 */
package app.restore.worker;

import java.util.concurrent.CompletableFuture;

import app.capture.ActionType;
import app.capture.CaptureId;
import app.restore.key.KeySet;
import app.history.pool.DatabaseKey;
import app.secure.store.SecureStore;
import app.secure.store.StoreException;
import app.utils.NamedThread;
import t3.utils.collectionview.Restorer;
import app.utils.connman.Connection2;

public class RestoreJob {


    final Restorer restorer;
    final Connection2 connection;
    final String database;
    private NamedThread worker;

    public RestoreJob(Restorer restorer, Connection2 connection, String database) {
        this.restorer = restorer;
        this.connection = connection;
        this.database = database;
    }

    public CompletableFuture<Void> restore(String collection,
                                     KeySet overwriteKeys,
                                     KeySet skipKeys,
                                     KeySet insertKeys,
                                     CaptureId settings,
                                     ActionType actionType) {
        CompletableFuture<Void> result = new CompletableFuture<>();
        try {
            BatchCursor cursor = null;
            // Delete restores the stored rows as they are; Update also needs the live connection
            // because its cursor reads current documents from MongoDB.
            if (actionType == ActionType.Delete) {
                cursor = new DeleteDocumentCursor(new SecureStore(new DatabaseKey(connection, database)), collection, settings);
            } else if(actionType == ActionType.Update) {
                cursor = new UpdateDocumentCursor(new SecureStore(new DatabaseKey(connection, database)), connection, database, collection, settings);
            } else {
                // Only StoreException is caught below, so an unsupported type is thrown to the
                // caller instead of failing the future.
                throw new RuntimeException("Not supported action type: " + actionType);
            }

            RestoreWorker task = new RestoreWorker(this, collection, overwriteKeys, skipKeys, insertKeys, cursor, result);
            this.worker = new NamedThread(task, RestoreJob.class.getSimpleName());
            this.worker.start();
        } catch(StoreException exception) {
            // A StoreException raised while setting up the store or worker fails the future
            // instead of being thrown.
            result.completeExceptionally(exception);
        }

        return result;
    }

    /**
     * Interrupts the thread from the latest restore call; before any call it does nothing.
     */
    public void cancel() {
        if(worker != null) {
            worker.interrupt();
        }
    }
}

/*
 * Inserts one list of documents into a collection through the Restorer's documents view with the
 * given conflict mode, running as a single job in a RestoreExecutor's pool. On an unacknowledged
 * write or any exception it logs, records the error and the failure flag on its owner, and shuts
 * the owner's pool. After that shutdown later submissions are rejected, while tasks already queued
 * still run.
 */
package app.restore.worker;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.history.ui.ConflictResolution;
import t3.utils.collectionview.Restorer;
import app.utils.connman.Connection2;

class RestoreTask implements Runnable {

    private final Restorer restorer;
    private final Connection2 connection;
    private final String database;
    private final String collection;
    private final List<Document> documents;
    private final ConflictResolution mode;
    final RestoreExecutor owner;

    RestoreTask(RestoreExecutor owner, Restorer restorer,
                Connection2 connection,
                String database,
                String collection,
                List<Document> data,
                ConflictResolution mode) {
        this.owner = owner;
        this.restorer = restorer;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.documents = data;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            if (!restorer.getDocsView().insertDocuments(connection, database, collection, documents, mode).wasAcknowledged()) {
                // The pool is shut down before throwing, and the throw then lands in the catch
                // below, which records the failure.
                owner.pool.shutdown();
                throw new RuntimeException("Restore operation failed. Mongoserver didn't acknowledge request for restoring documents.");
            }

        } catch (Exception ex) {
            Logger.error(ex);
            owner.error.set(ex);
            owner.succeeded.set(false);
            owner.pool.shutdown();
            // Leaves the pool thread marked as interrupted after a failure.
            Thread.currentThread().interrupt();
        }
    }
}

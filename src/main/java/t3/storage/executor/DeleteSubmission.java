/*
 * A queued batch for a Delete action; execute passes the batch's collection name and documents to
 * store.insertRecords and returns the count the store reports.
 */
package t3.storage.executor;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.secure.store.SecureStore;
import app.secure.store.StoreException;

public class DeleteSubmission extends Submission {

    public DeleteSubmission(String collectionName, SecureStore store, List documents, CompletableFuture future) {
        super(collectionName, store, documents, future);
    }

    /**
     * Runs on the worker thread; a StoreException propagates into SubmitterThread, which fails
     * this future and all queued ones.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public int execute() throws StoreException {
        return this.store.insertRecords(this.collectionName, this.documents);
    }
}

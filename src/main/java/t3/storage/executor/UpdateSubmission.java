/*
 * A queued batch for an Update action; execute replaces the batch's documents in the collection
 * through store.replaceRecords and returns the count the store reports, which the worker adds to
 * the action's total.
 */
package t3.storage.executor;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.secure.store.SecureStore;
import app.secure.store.StoreException;

public class UpdateSubmission extends Submission {

    public UpdateSubmission(String collectionName, SecureStore store, List documents, CompletableFuture future) {
        super(collectionName, store, documents, future);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public int execute() throws StoreException {
        return this.store.replaceRecords(this.collectionName, this.documents);
    }
}

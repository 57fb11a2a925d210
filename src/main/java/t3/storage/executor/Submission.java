/*
 * Base type for a batch queued on a StorageSubmitter, holding the collection name, the store, the
 * documents and the future the caller waits on; subclasses choose the store call in execute.
 * SubmitterThread reads documents and future directly, completes the future, and casts each
 * document to SyncChange when summing lengths.
 */
package t3.storage.executor;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.secure.store.SecureStore;
import app.secure.store.StoreException;

public abstract class Submission {
    protected final String collectionName;
    protected final SecureStore store;
    protected final List documents;
    protected final CompletableFuture future;

    public Submission(String collectionName, SecureStore store, List documents, CompletableFuture future) {
        this.collectionName = collectionName;
        this.store = store;
        this.documents = documents;
        this.future = future;
    }

    /**
     * Performs the store operation on the documents and returns the resulting count.
     */
    public abstract int execute() throws StoreException;
}

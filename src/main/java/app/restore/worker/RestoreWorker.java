/*
 * Drives one restore on its own thread: it opens the cursor, reads batches of up to 1000 documents
 * and sorts each document by _id into an overwrite, always-insert, skip or default group. Each
 * non-empty group is submitted to a RestoreExecutor with its conflict mode. Once the cursor is
 * drained it waits for all tasks and completes the shared future with success or the recorded
 * error. Interruption, a rejected submission or any exception fails the future instead, and
 * try-with-resources closes the cursor and then the executor on every path.
 */
package app.restore.worker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mongodb.MongoInterruptedException;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.restore.key.DocumentKey;
import app.restore.key.KeySet;
import app.secure.store.StoreException;
import app.history.ui.ConflictResolution;
import app.utils.InterruptedTaskException;

class RestoreWorker implements Runnable {

    private final KeySet overwriteKeys;
    private final KeySet skipKeys;
    private final KeySet insertKeys;
    private final String collection;
    private final BatchCursor cursor;
    private final CompletableFuture result;
    final RestoreJob job;

    public RestoreWorker(RestoreJob job,
                         String collection,
                         KeySet overwriteKeys,
                         KeySet skipKeys,
                         KeySet alwaysInsertKeys,
                         BatchCursor cursor,
                         CompletableFuture result) throws StoreException {
        this.job = job;
        this.collection = collection;
        this.overwriteKeys = overwriteKeys;
        this.skipKeys = skipKeys;
        this.insertKeys = alwaysInsertKeys;
        this.cursor = cursor;
        this.result = result;
    }

    @Override
    public void run() {
        // close only shuts the pool down, so the early returns below do not wait for tasks already
        // queued.
        try (RestoreExecutor executor = new RestoreExecutor(job.restorer, job.connection, job.database, this.collection)) {
            try (BatchCursor stream = this.cursor) {
                // RestoreJob creates the cursor unopened, so it is opened here before the first
                // hasNext.
                this.cursor.init();
                while (this.cursor.hasNext()) {
                    List<Document> byDefaultHandle = new ArrayList<>();
                    List<Document> overWriteDocs = new ArrayList<>();
                    List<Document> alwaysInsertAsNewDocs = new ArrayList<>();
                    List<Document> batch = this.cursor.nextBatch(1000);
                    for(Document document : batch) {
                        DocumentKey key = DocumentKey.fromDocument(document);
                        // The order of checks decides ties: overwrite beats always-insert, which
                        // beats skip; a key in both overwriteKeys and skipKeys is restored with
                        // overwrite.
                        if(overwriteKeys.contains(key)) {
                            overWriteDocs.add(document);
                        } else if(insertKeys.contains(key)) {
                            alwaysInsertAsNewDocs.add(document);
                        }else if(skipKeys.contains(key)) {
                            // skip
                        } else {
                            // Keys in none of the three sets are restored with
                            // ConflictResolution.ABORT.
                            byDefaultHandle.add(document);
                        }
                    }

                    if(!byDefaultHandle.isEmpty()) {
                        // An interrupt from RestoreJob.cancel is checked before each submit, so
                        // cancelling stops new batches while already queued tasks still finish.
                        if (Thread.currentThread().isInterrupted()) {
                            result.completeExceptionally(new InterruptedTaskException("Restore process was stopped by user."));
                            return;
                        }
                        if(!executor.submit(byDefaultHandle, ConflictResolution.ABORT)) {
                            // getError returns the first failure on record: a task's error if one
                            // already failed, otherwise the exception caught in submit.
                            result.completeExceptionally(executor.getError());
                            return;
                        }
                    }

                    if(!overWriteDocs.isEmpty()) {
                        if (Thread.currentThread().isInterrupted()) {
                            result.completeExceptionally(new InterruptedTaskException("Restore process was stopped by user."));
                            return;
                        }
                        if(!executor.submit(overWriteDocs, ConflictResolution.OVERWRITE_EXISTING_DOCUMENTS)) {
                            result.completeExceptionally(executor.getError());
                            return;
                        }
                    }

                    if(!alwaysInsertAsNewDocs.isEmpty()) {
                        if (Thread.currentThread().isInterrupted()) {
                            result.completeExceptionally(new InterruptedTaskException("Restore process was stopped by user."));
                            return;
                        }
                        if(!executor.submit(alwaysInsertAsNewDocs, ConflictResolution.ALWAYS_INSERT_AS_NEW_DOCUMENTS)) {
                            result.completeExceptionally(executor.getError());
                            return;
                        }
                    }

                }
            }

            // Shuts the pool and blocks until every queued task has run, so the result below
            // covers all submitted batches.
            executor.awaitCompletion();

            // Succeeded stays true unless a restore task failed; its error is kept by the executor
            if (executor.isSucceeded()) {
                result.complete(null);
            } else {
                result.completeExceptionally(executor.getError());
            }

        } catch(InterruptedException | MongoInterruptedException interruptedException) {
            // A cancel that lands during a driver call on this thread, such as the find in
            // UpdateDocumentCursor, arrives as MongoInterruptedException and is reported like any
            // other interruption.
            Logger.error(interruptedException);
            result.completeExceptionally(new InterruptedTaskException("Restore process was stopped by user."));
            // Sets the interrupt status again, since catching the exception cleared it.
            Thread.currentThread().interrupt();
        } catch(Exception ex) {
            Logger.error(ex);
            result.completeExceptionally(ex);
            Thread.currentThread().interrupt();
        }
    }
}

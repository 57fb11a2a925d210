/*
 * Runs the worker loop for one StorageSubmitter: it registers the action as active, writes a begin
 * record, then polls the owner's queue. Each polled Submission is executed against the store, and
 * its future is completed with counts and byte totals. When a poll comes back empty after a stop
 * request, it writes the final summary, capture_success or captured_nothing, and requires exactly
 * one document to be updated. On a failing batch it fails that future and every queued one, writes
 * a capture_failure summary and rethrows, so the thread ends through FailureHandler.
 */
package t3.storage.executor;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import app.capture.CaptureId;
import app.sync.model.ActionRecord;
import app.sync.model.SyncChange;
import app.secure.store.SecureStore;
import app.utils.InterruptedTaskException;

/**
 * Worker thread that drains the submitter's queue into the store and records the action summary.
 */
class SubmitterThread extends Thread {
    private final String collectionName;
    private final LocalDateTime startTime;
    private final CaptureId captureId;
    /**
     * Written by the caller's thread and read by the worker, hence volatile; it is checked only
     * when a poll returns nothing, so queued batches are processed before exit.
     */
    private volatile boolean stopRequested = false;
    private final SecureStore store;

    final StorageSubmitter owner;

    public SubmitterThread(StorageSubmitter owner, String name, String collectionName, LocalDateTime startTime, CaptureId captureId, SecureStore store) {
        super(name);

        this.owner = owner;

        // Daemon, so a running worker does not keep the JVM alive.
        setDaemon(true);

        this.collectionName = collectionName;
        this.startTime = startTime;
        this.captureId = captureId;
        this.store = store;
    }

    public void requestStop() {
        this.stopRequested = true;
    }

    /**
     * Blocks until run returns, whether it ends normally or by exception.
     */
    public void awaitFinish() throws InterruptedException {
        this.join();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            // Registered first so that isActive reports the action for the whole run; finally
            // removes the entry even on failure.
            StorageSubmitter.activeActions.add(this.collectionName, captureId);

            int totalCount = 0;
            long totalLength = 0;
            int idleCount = 0;

            /*
                Mark beginning of the action for the collection.
             */
            store.putDocument(collectionName, new ActionRecord(captureId, startTime, 0, 0, owner.actionType, "begin"));

            while (true) {
                // The 100 ms timeout lets the loop notice stopRequested and count idle polls while
                // nothing arrives.
                Submission submission = (Submission) owner.queue.poll(100, TimeUnit.MILLISECONDS);

                if (submission == null) {
                    /*
                        Only quit when the queue is drained.
                     */
                    if (stopRequested) {
                        break;
                    } else {
                        /*
                            After a few idle polls halve the submit delay, down to 100 ms.
                         */
                        if (idleCount > 5) {
                            idleCount = 0;

                            // Halving happens on the seventh empty poll since the last halving,
                            // because idleCount must exceed 5; the delay then goes 2000, 1000,
                            // 500, 250, 125, and finally 100, where the floor holds.
                            int newValue = Math.max(100, owner.waitMillis.get() / 2);

                            owner.waitMillis.set(newValue);

                            Logger.info("[S3TStorageExecutor] thread_submitter_waiting_period_ms = " + newValue);
                        } else {
                            idleCount += 1;
                        }
                    }
                } else {
                    // An interrupt seen here fails the polled batch and leaves the loop, after
                    // which the summary update below still runs.
                    if (!Thread.currentThread().isInterrupted()) {
                        try {
                            long collectionLength = 0;
                            int numDocuments = submission.documents.size();

                            // execute runs before the lengths are summed, so a failing batch adds
                            // nothing to totalCount or totalLength.
                            int count = submission.execute();

                            // Sums getDataLength over the batch, so documents of 10, 20 and 30
                            // give collectionLength 60, while count is whatever the store
                            // reported.
                            for (SyncChange document: (List<SyncChange>) submission.documents) {
                                collectionLength += document.getDataLength();
                            }

                            totalCount += count;
                            totalLength += collectionLength;

                            submission.future.complete(new SubmissionResult(numDocuments, count, collectionLength));
                        } catch (Exception e) {
                            submission.future.completeExceptionally(e);

                            // Drains the queue so that callers waiting on batches the worker will
                            // no longer run get an exceptional completion.
                            Object pending;
                            while ((pending = owner.queue.poll()) != null) {
                                ((Submission) pending).future.completeExceptionally(e);
                            }

                            // we updates meta-collection with a failure.
                            // the update result is not checked
                            ActionRecord actionRecord = new ActionRecord(captureId, startTime, totalCount, totalLength,
                                    owner.actionType, "capture_failure");
                            store.updateDocument(collectionName, actionRecord);

                            // Rethrowing stops the worker; batches already queued were failed
                            // above and the uncaught handler records the failure.
                            throw e;
                        }
                    } else {
                        submission.future.completeExceptionally(new InterruptedTaskException());

                        break;
                    }
                }
            }

            /*
                Store a trailing status into the summary record.
             */
            String operationStatus = (totalCount == 0) ? "captured_nothing" : "capture_success";

            // we updates meta-collection with a success.
            // if we fail we throw an exception.
            ActionRecord actionRecord = new ActionRecord(captureId, startTime, totalCount, totalLength,
                    owner.actionType, operationStatus);

            // Exactly one summary document must be updated; any other count becomes an exception.
            int successCount = store.updateDocument(collectionName, actionRecord);

            if (successCount != 1) {
                throw new RuntimeException("Didn't manage to update Document summary");
            }
        } catch (InterruptedException e) {
            Logger.error(e);

            // Restores the interrupt flag before wrapping; the resulting RuntimeException reaches
            // FailureHandler.
            Thread.currentThread().interrupt();

            throw new RuntimeException(new InterruptedTaskException());
        } catch (Exception e) {
            // Every other failure, including a rethrown batch failure, is logged and wrapped, so
            // FailureHandler receives a RuntimeException whose cause is the original.
            Logger.error(e);

            Thread.currentThread().interrupt();

            throw new RuntimeException(e);
        } finally {
            StorageSubmitter.activeActions.remove(captureId);
        }
    }
}

/*
 * Accepts batches of documents for one collection and hands them through a blocking queue to a
 * single background SubmitterThread. That thread applies each batch to the SecureStore and keeps a
 * summary record of the action. Callers construct it and call start once to clear old records and
 * documents and launch the worker. They then call submit per batch, getting a CompletableFuture
 * each time, and finish with stop or close and then awaitCompletion. The failure and stopped
 * fields are shared with the worker through FailureHandler, the worker shortens waitMillis when
 * the queue stays idle, and a static ActiveActions set shows running actions across all instances.
 */
package t3.storage.executor;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.pmw.tinylog.Logger;

import app.capture.ActionType;
import app.capture.CaptureId;
import app.history.pool.DatabaseKey;
import app.secure.store.SecureStore;
import app.secure.store.StoreException;
import app.utils.connman.Connection2;
import t3.storage.executor.error.ClosedExecutorException;
import t3.storage.executor.error.ExecutorException;

public class StorageSubmitter implements AutoCloseable {
    /**
     * Back-off used in submit when the queue holds more than one batch; it starts at 2000 ms, and
     * the worker halves it after idle polls, down to no less than 100 ms.
     */
    final AtomicInteger waitMillis = new AtomicInteger(2000);

    /**
     * Static, so every submitter in the process shares one registry.
     */
    static final ActiveActions activeActions = new ActiveActions();

    final LinkedBlockingQueue queue = new LinkedBlockingQueue();

    private final SubmitterThread worker;
    private final SecureStore store;

    private final String collectionName;

    final ActionType actionType;

    volatile Throwable failure;

    volatile boolean stopped = false;

    /**
     * The collection is ensured here, but the worker is only built; it does not run until start.
     */
    public StorageSubmitter(Connection2 connection, String database, String collectionName, CaptureId captureId, final LocalDateTime startTime, ActionType actionType) throws StoreException {
        this.collectionName = collectionName;
        this.actionType = actionType;

        this.store = new SecureStore(new DatabaseKey(connection, database));
        store.ensureCollection(collectionName);

        this.worker = new SubmitterThread(this, "3T::" + SubmitterThread.class.getSimpleName(), collectionName, startTime, captureId, store);

        this.worker.setUncaughtExceptionHandler(new FailureHandler(this));
    }

    /**
     * Must be called once before the worker can run, since a Thread can be started only once.
     * Clearing records and documents first makes the action begin from an empty collection. A
     * store failure is logged and rethrown as ExecutorException, and the worker is not started.
     */
    public void start() throws ExecutorException {
        try {
            store.dropRecords(collectionName);
            store.dropDocuments(collectionName);
        } catch (StoreException e) {
            Logger.error(e);

            throw new ExecutorException(e);
        }

        worker.start();
    }

    /*
        Blocking if work is in progress.
     */
    public void awaitCompletion() throws InterruptedException {
        this.worker.awaitFinish();
    }

    /**
     * Lets the worker finish the queued batches and exit; unlike stop, it leaves submit accepting
     * work.
     */
    public void requestStop() {
        this.worker.requestStop();
    }

    public boolean hasFailed() {
        return (this.failure != null);
    }

    /**
     * No more assignments
     */
    public void stop() {
        // Setting stopped makes submit reject new batches; the worker then exits once a poll finds
        // the queue empty.
        this.stopped = true;

        this.worker.requestStop();
    }

    /**
     * Interrupts the worker. A blocked poll then throws InterruptedException, and a batch polled
     * afterwards is failed with InterruptedTaskException.
     */
    public void abort() {
        this.stopped = true;

        this.worker.interrupt();
    }

    @Override
    public void close()  {
        try {
            stop();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @SuppressWarnings("unchecked")
    public CompletableFuture<SubmissionResult> submit(List documents) throws ExecutorException {
        if (this.stopped) {
            throw new ClosedExecutorException("No assignments accepted");
        }

        // Delay in case we submit too often.
        if (queue.size() > 1) {
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(waitMillis.get()));
        }

        try {
            // A null or empty list, and any action type other than Delete or Update, come back as
            // a failed future rather than a thrown exception, because the catch below converts
            // them.
            if (documents == null || documents.isEmpty()) {
                throw new ExecutorException("Documents list is null or empty");
            }

            CompletableFuture future = new CompletableFuture();

            if (this.actionType == ActionType.Delete) {
                queue.add(new DeleteSubmission(collectionName, store, documents, future));
            } else if (this.actionType == ActionType.Update) {
                queue.add(new UpdateSubmission(collectionName, store, documents, future));
            } else {
                throw new RuntimeException("Unsupported action type: " + this.actionType);
            }

            return future;
        } catch (Exception e) {
            Logger.error(e);

            return CompletableFuture.failedFuture(e);
        }
    }

    public Throwable getFailure() {
        return failure;
    }

    /**
     * True while some worker with this capture id is between its registration at the top of run
     * and its finally block.
     */
    public static boolean isActive(CaptureId captureId) {
        return activeActions.containsAction(captureId);
    }

    public static boolean isCollectionActive(String collectionName) {
        return activeActions.containsCollection(collectionName);
    }
}

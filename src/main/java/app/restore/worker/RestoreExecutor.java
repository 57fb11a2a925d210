/*
 * Runs restore inserts on a fixed pool of two threads fed by an unbounded queue, one RestoreTask
 * per submitted document list. The succeeded flag, the error reference and the pool itself are
 * shared with RestoreTask, which records failures in them and may shut the pool down. The caller
 * submits lists, then calls awaitCompletion and reads isSucceeded and getError for the outcome.
 */
package app.restore.worker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.history.ui.ConflictResolution;
import app.utils.NamedThread;
import t3.utils.collectionview.Restorer;
import app.utils.connman.Connection2;

public class RestoreExecutor implements AutoCloseable {

    final ExecutorService pool;
    private final Restorer restorer;
    private final Connection2 connection;
    private final String database;
    private final String collection;
    private final LinkedBlockingQueue queue;
    /**
     * Starts true; RestoreTask sets it false when an insert fails or is not acknowledged.
     */
    final AtomicBoolean succeeded;
    /**
     * submit only fills this when it is still empty, while a failing RestoreTask overwrites it.
     */
    final AtomicReference<Throwable> error;

    public RestoreExecutor(Restorer restorer,
                           Connection2 connection,
                           String database,
                           String collection) {
        this.error =  new AtomicReference<>();
        this.succeeded =  new AtomicBoolean(true);
        this.queue = new LinkedBlockingQueue();
        this.restorer = restorer;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        // With the queue unbounded, capacity never triggers the AbortPolicy; execute is rejected
        // only once the pool has been shut down, for example by a failed task.
        this.pool = new ThreadPoolExecutor(
                2,
                2,
                0L,
                TimeUnit.MILLISECONDS,
                queue,
                NamedThread.threadFactory(RestoreExecutor.class.getSimpleName()),
                new ThreadPoolExecutor.AbortPolicy()
        );
    }

    public boolean isSucceeded() {
        return succeeded.get();
    }

    public boolean submit(List<Document> data, ConflictResolution mode) {
        // Back-pressure: with more than two tasks waiting, the caller parks for up to two seconds
        // once, which slows queue growth without capping it.
        if (queue.size() > 2)
            LockSupport.parkNanos(TimeUnit.SECONDS.toNanos(2));

        try {
            if (data == null || data.isEmpty())
                throw new IllegalArgumentException("Documents list is null or empty");
            // The list is copied so the caller may reuse its own list, and a rejection after
            // shutdown is caught below and reported as false.
            pool.execute(new RestoreTask(this, this.restorer, this.connection, this.database, this.collection, new ArrayList<>(data), mode));
            return true;
        } catch (Exception ex) {
            Logger.error(ex);
            error.compareAndSet(null, ex);
            return false;
        }
    }

    @Override
    public void close() {
        try {
            // Only stops new submissions; queued tasks keep running, and unlike awaitCompletion it
            // does not wait for them.
            if (!pool.isShutdown()) pool.shutdown();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    // Shuts the pool down and waits for all queued tasks to finish.
    public boolean awaitCompletion() throws InterruptedException {
        pool.shutdown();
        // Waits with no practical time limit, so false would mean only a timed-out wait.
        return pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
    }

    public Throwable getError() {
        return error.get();
    }
}

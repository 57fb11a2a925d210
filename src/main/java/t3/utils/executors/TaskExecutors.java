package t3.utils.executors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.pmw.tinylog.Logger;

/**
 * The application's shared thread pools. All threads are daemon threads, so a pool never keeps
 * the process alive; shutdownAll stops them when the application closes.
 */
public final class TaskExecutors {

    /**
     * Pool for the user's database tasks (queries, counts, updates).
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool(factory("task"));

    /**
     * Same pool as {@link #executor}, under its older name.
     */
    public static final ExecutorService EXECUTOR = executor;

    /**
     * Pool for follow-up work that must not wait behind the user's tasks.
     */
    public static final ExecutorService secondaryExecutor = Executors.newCachedThreadPool(factory("secondary"));

    /**
     * Single low-priority thread for housekeeping.
     */
    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(factory("background"));

    /**
     * Single thread that writes the database change log in submission order.
     */
    public static final ExecutorService dbLogExecutorService = Executors.newSingleThreadExecutor(factory("dblog"));

    private TaskExecutors() {
    }

    private static ThreadFactory factory(String name) {
        // Each pool has its own counter, so threads are numbered from 1 per pool, for example
        // task-1, task-2.
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            // Daemon threads let the JVM exit even when a pool is never shut down.
            thread.setDaemon(true);
            return thread;
        };
    }

    /**
     * Stops taking new work, gives running tasks up to two seconds, then interrupts them.
     */
    public static void shutdownAll() {
        ExecutorService[] all = {executor, secondaryExecutor, backgroundExecutor, dbLogExecutorService};
        for (ExecutorService service : all) {
            // All pools stop taking work before any wait begins. The waits still run one after
            // another, up to eight seconds in all.
            service.shutdown();
        }
        for (ExecutorService service : all) {
            try {
                if (!service.awaitTermination(2, TimeUnit.SECONDS)) {
                    // Interrupts tasks still running after two seconds. Tasks that ignore
                    // interrupts may keep running on their daemon threads.
                    service.shutdownNow();
                }
            } catch (InterruptedException e) {
                Logger.warn(e, "Interrupted while stopping the task executors");
                service.shutdownNow();
                // Restores the interrupt flag. Later awaitTermination calls then throw at once, so
                // the remaining pools are interrupted without waiting.
                Thread.currentThread().interrupt();
            }
        }
    }
}

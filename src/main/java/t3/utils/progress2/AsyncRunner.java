package t3.utils.progress2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;

/**
 * Runs submitted tasks one after another on a background thread, in the order submitted. The
 * thread ends when it has been idle for a second and is started again by the next task.
 */
public class AsyncRunner {

    /**
     * Core size 0, at most one thread and an unbounded queue: tasks run one at a time in order,
     * and the thread ends after one idle second.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> new NamedThread(r, "AsyncRunner"));

    public void submit(Runnable task) {
        executor.submit(() -> {
            // Caught here because submit keeps a thrown exception in the returned Future, which
            // nothing reads.
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.error(e, "Asynchronous task failed");
            }
        });
    }
}

package t3.utils.security.store;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;

/**
 * Runs maintenance work on the application's stored data (such as purging old history) in the
 * background, one task after another, so that it never holds up the start.
 */
public final class MaintenanceExecutor {

    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
                Thread t = new NamedThread(r, "SecretStore");
                t.setDaemon(true);
                return t;
            });

    private MaintenanceExecutor() {
    }

    /**
     * Queues the task; a failure is logged.
     */
    public static void submit(Runnable task) {
        EXECUTOR.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.error(e, "Background maintenance task failed");
            }
        });
    }
}

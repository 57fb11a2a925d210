package t3.utils.state;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;

/**
 * Runs the update check a minute after start and then once a day.
 */
public enum UpdateCheckScheduler {

    INSTANCE;

    private static final long FIRST_DELAY_SECONDS = 60;
    private static final long PERIOD_HOURS = 24;

    private ScheduledExecutorService executor;

    public synchronized void start() {
        // Calling start again while running keeps the existing executor.
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new NamedThread(r, "UpdateCheckScheduler");
                // A daemon thread, so a pending check does not keep the application from exiting.
                t.setDaemon(true);
                return t;
            });
        }
    }

    /**
     * Schedules the check; it runs only while the scheduler is started.
     */
    public synchronized void schedule(Runnable check) {
        // Before start, the check is dropped rather than queued for later.
        if (executor == null) {
            Logger.warn("Update check scheduled before the scheduler was started");
            return;
        }
        // With a fixed-delay schedule, an exception that escapes the task cancels every later run,
        // so runtime exceptions are logged here instead. Errors still end the schedule. The first
        // run comes after 60 000 ms. Each later run starts 86 400 000 ms after the previous one
        // ends.
        executor.scheduleWithFixedDelay(() -> {
            try {
                check.run();
            } catch (RuntimeException e) {
                Logger.error(e, "Update check failed");
            }
        }, TimeUnit.SECONDS.toMillis(FIRST_DELAY_SECONDS), TimeUnit.HOURS.toMillis(PERIOD_HOURS), TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (executor != null) {
            // Interrupts a running check and drops the scheduled ones. A schedule call after stop
            // is dropped until start is called again.
            executor.shutdownNow();
            executor = null;
        }
    }
}

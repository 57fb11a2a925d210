package t3.background;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

/**
 * The application's scheduler for periodic background work: one low-priority daemon thread,
 * started with the main window and stopped at shutdown.
 */
public enum BackgroundService {
    INSTANCE;

    private ScheduledExecutorService scheduler;

    public synchronized void start() {
        if (scheduler != null) {
            return;
        }
        // After stop, start makes a new executor.
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "backgroundService");
            thread.setDaemon(true);
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        });
    }

    public synchronized boolean isRunning() {
        return scheduler != null;
    }

    /**
     * Runs the task after the delay and then every period; a task that throws is logged and keeps
     * its schedule.
     */
    public synchronized ScheduledFuture<?> schedule(Runnable task, long delay, long period, TimeUnit unit) {
        if (scheduler == null) {
            throw new IllegalStateException("Background service is not running");
        }
        // With a fixed delay, the period counts from the end of one run to the start of the next,
        // so runs never overlap. Without the catch, one exception would cancel all later runs.
        return scheduler.scheduleWithFixedDelay(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.error(e, "Background task failed");
            }
        }, delay, period, unit);
    }

    /**
     * Runs the task once after the delay.
     */
    public synchronized ScheduledFuture<?> runLater(Runnable task, long delay, TimeUnit unit) {
        if (scheduler == null) {
            throw new IllegalStateException("Background service is not running");
        }
        // This task is not wrapped, so an exception is kept in the returned future and not logged.
        return scheduler.schedule(task, delay, unit);
    }

    public synchronized void stop() {
        if (scheduler != null) {
            // shutdownNow interrupts a running task and drops queued ones. From then on, schedule
            // and runLater throw until start.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }
}

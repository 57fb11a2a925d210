package t3.common.licensing.monitor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import app.utils.AppInfo;

/**
 * Re-reads the licence in the background at a set interval, so a licence that expires, or one
 * stored by an activation, takes effect while the program runs; the application's licence
 * listeners are told each time. Changes of validity are logged.
 */
public final class LicenseMonitor {

    private static final LicenseMonitor INSTANCE = new LicenseMonitor();

    /**
     * One daemon thread: checks never overlap, refreshNow included, and the thread doesn't keep
     * the program alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "LicenseMonitor");
        thread.setDaemon(true);
        return thread;
    });

    private long checkIntervalMs = 60_000;
    private ScheduledFuture<?> task;
    private boolean lastValid;

    private LicenseMonitor() {
    }

    public static LicenseMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Takes effect at the next start.
     */
    public synchronized void setCheckInterval(long milliseconds) {
        this.checkIntervalMs = milliseconds;
    }

    public synchronized long getCheckInterval() {
        return checkIntervalMs;
    }

    /**
     * Starts the periodic check; a running one is replaced.
     */
    public synchronized void start() {
        stop();
        // Taken before scheduling, so the first check logs only a real change.
        lastValid = AppInfo.isLicenseValid();
        // Fixed delay: each check starts an interval after the last one ends, the first an
        // interval after start. A delay of zero or less throws IllegalArgumentException.
        task = executor.scheduleWithFixedDelay(this::check, checkIntervalMs, checkIntervalMs, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (task != null) {
            // A check already running is left to finish.
            task.cancel(false);
            task = null;
        }
    }

    /**
     * Runs one check at once, on the monitor's thread.
     */
    public void refreshNow() {
        executor.execute(this::check);
    }

    private void check() {
        try {
            // Reloaded outside the lock, so start and stop don't wait on it.
            AppInfo.reloadLicense();
            boolean valid = AppInfo.isLicenseValid();
            synchronized (this) {
                if (valid != lastValid) {
                    Logger.info("License is now {}: {}", valid ? "valid" : "invalid", AppInfo.getLicense().getStatus());
                    lastValid = valid;
                }
            }
        } catch (RuntimeException e) {
            // Caught so one failure doesn't end the schedule; an escaping exception would suppress
            // all later runs.
            Logger.error(e, "License check failed");
        }
    }
}

package t3.background;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;

/**
 * Jobs that run once in the background after startup. Jobs registered as immediate start when the
 * main window is up; deferred jobs start after a pause, so they do not compete with the first
 * user actions. Each job runs on its own thread; a failing job is logged.
 */
public final class BackgroundJobs {

    private static final long DEFERRED_DELAY_MS = 30_000;

    private static final BackgroundJobs INSTANCE = new BackgroundJobs();

    private final List<Runnable> jobs = new ArrayList<>();
    private final List<Runnable> deferredJobs = new ArrayList<>();
    private boolean started;
    private boolean deferredStarted;

    private BackgroundJobs() {
    }

    public static BackgroundJobs getInstance() {
        return INSTANCE;
    }

    /**
     * Registers a job; once the jobs have started it starts at once.
     */
    public synchronized void register(Runnable job) {
        // Jobs stay in the list after the start. startJobs runs only once, so no job is launched
        // twice.
        jobs.add(job);
        if (started) {
            launch(job, 0);
        }
    }

    public synchronized void registerDeferred(Runnable job) {
        deferredJobs.add(job);
        if (deferredStarted) {
            // A deferred job registered after the start still waits the full 30 seconds, counted
            // from its registration.
            launch(job, DEFERRED_DELAY_MS);
        }
    }

    public synchronized void startJobs() {
        if (started) {
            return;
        }
        started = true;
        // This runs under the lock, so a register call cannot slip in between setting started and
        // launching the list.
        jobs.forEach(job -> launch(job, 0));
    }

    public synchronized void startDeferredJobs() {
        if (deferredStarted) {
            return;
        }
        deferredStarted = true;
        deferredJobs.forEach(job -> launch(job, DEFERRED_DELAY_MS));
    }

    private static void launch(Runnable job, long delayMs) {
        NamedThread thread = new NamedThread(() -> {
            try {
                if (delayMs > 0) {
                    Thread.sleep(delayMs);
                }
                job.run();
            } catch (InterruptedException e) {
                // An interrupt during the pause ends the thread without running the job. The
                // interrupt flag is set again.
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                // Only RuntimeException is caught, so an Error ends the thread without this log
                // entry.
                Logger.error(e, "Background job failed");
            }
        }, "backgroundJob");
        // Daemon threads do not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.start();
    }
}

package t3.utils.timing;

import java.time.Duration;
import java.time.LocalDateTime;

/**
 * Counts up the time elapsed since a start in a {@link TimingDisplay}, once a second on the UI
 * thread, until stopped or the display is disposed.
 */
public final class ElapsedTimeUpdater implements Runnable {

    private static final int INTERVAL_MS = 1000;

    private final TimingDisplay display;
    private final LocalDateTime start;
    /**
     * Volatile so that stop can be called from any thread.
     */
    private volatile boolean stopped;

    private ElapsedTimeUpdater(TimingDisplay display, LocalDateTime start) {
        this.display = display;
        this.start = start;
    }

    /**
     * Starts counting; call on the UI thread.
     */
    public static ElapsedTimeUpdater start(TimingDisplay display, LocalDateTime start) {
        ElapsedTimeUpdater updater = new ElapsedTimeUpdater(display, start);
        // timerExec must be called on the display's thread. The first update comes one interval
        // after the start.
        display.getDisplay().timerExec(INTERVAL_MS, updater);
        return updater;
    }

    /**
     * Stops counting; the display keeps what it shows. A null updater is ignored.
     */
    public static void stop(ElapsedTimeUpdater updater) {
        if (updater != null) {
            // The pending timer is not cancelled; its next run sees the flag and ends the chain.
            updater.stopped = true;
        }
    }

    @Override
    public void run() {
        // Returning without rescheduling is what ends the counting.
        if (stopped || display.isDisposed()) {
            return;
        }
        // false keeps the "..." mark of a duration that is still running.
        display.setDuration(Duration.between(start, LocalDateTime.now()), false);
        display.getDisplay().timerExec(INTERVAL_MS, this);
    }
}

package app.utils;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Refreshes something at a fixed period while enabled; switching it off skips the refreshes
 * without stopping the timer.
 */
public class RefreshScheduler {

    /**
     * Starts enabled. setEnabled changes only this flag and never touches the timer.
     */
    final AtomicReference<Boolean> enabledFlag = new AtomicReference<>(Boolean.TRUE);
    final Refreshable refresher;
    private Timer timer;

    public RefreshScheduler(Refreshable refresher) {
        this.refresher = refresher;
    }

    /**
     * Starts refreshing every period, the first time after one period.
     */
    public synchronized void start(long periodMs) {
        // Cancels any earlier timer first, so calling start twice never leaves two timers running.
        stop();
        // A daemon thread, so the timer does not keep the JVM alive at exit.
        timer = new Timer("RefreshScheduler", true);
        timer.schedule(new RefreshTask(this), periodMs, periodMs);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            // Cleared so a later stop or start finds no timer to cancel.
            timer = null;
        }
    }

    public void setEnabled(boolean enabled) {
        enabledFlag.set(enabled);
    }
}

package t3.utils.activity;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Notes when the user last did something in the program (e.g. ran a command in IntelliShell).
 */
public final class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    /**
     * Wall-clock milliseconds of the last activity; zero until it is first recorded.
     */
    private final AtomicLong lastActivity = new AtomicLong();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /** The user acts now. */
    public void recordActivity() {
        // Atomic, so any thread may record activity without locking.
        lastActivity.set(System.currentTimeMillis());
    }
}

package t3.utils.stats;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts, for this run of the application, how often features are used.
 */
public enum UsageStats {
    INSTANCE;

    /**
     * Atomic so that increments from several threads are not lost. It is held only in memory, so
     * it starts at zero each run.
     */
    private final AtomicLong bulkUpdates = new AtomicLong();

    /**
     * An edit was applied to many documents at once.
     */
    public void markBulkUpdate() {
        bulkUpdates.incrementAndGet();
    }

    public long getBulkUpdates() {
        return bulkUpdates.get();
    }
}

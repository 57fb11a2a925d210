package t3.utils.metrics;

import org.bson.Document;

import t3.utils.store.AppSettings;
import t3.utils.telemetry.EventListener;
import t3.utils.telemetry.ProgressEvent;
import t3.utils.telemetry.TelemetryLogger;

/**
 * Counts how often each usage event happens, in the usage counters of the user's settings. The
 * counts stay on this machine.
 */
public enum UsageMetrics implements EventListener {

    INSTANCE;

    private boolean initialized;

    /**
     * Starts counting the events that the telemetry logger records.
     */
    public synchronized void initialize() {
        // Registering twice would count every event twice.
        if (!initialized) {
            initialized = true;
            TelemetryLogger.INSTANCE.addListener(this);
        }
    }

    @Override
    public void receive(ProgressEvent e, Document details) {
        // Null events are not counted.
        if (e == null) {
            return;
        }
        String key = "event." + e.name();
        synchronized (this) {
            // Read and write share one lock, so no concurrent increment is lost. Math.max turns a
            // negative count into 0 first: a stored -5 becomes 1, and a count wrapped past
            // 2147483647 starts again at 1.
            AppSettings.getInstance().getUsageCounters().putInt(key, Math.max(0, AppSettings.getInstance().getUsageCounters().getInt(key, 0)) + 1);
        }
    }
}

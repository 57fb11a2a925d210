package t3.utils.tasks.export.run;

/**
 * Follows one run of an export: it can be cancelled, and tells its listener how the run ended,
 * unless the run was cancelled first.
 */
public class ExportMonitor {

    /**
     * Told how a run ended.
     */
    public interface Listener {
        /**
         * @param error the failure, or null when the run completed
         */
        void finished(Exception error);
    }

    private final Listener listener;
    /**
     * Volatile so that a cancel from another thread is seen by the export thread.
     */
    private volatile boolean cancelled;

    public ExportMonitor(Listener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Package-private, so only the export runner reports the end. After a cancel the listener is
     * never called.
     */
    void finish(Exception error) {
        if (!cancelled) {
            listener.finished(error);
        }
    }
}

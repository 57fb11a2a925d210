/*
 * Singleton that passes progress milestones to one registered listener; each mark method sends its
 * fixed milestone.
 */
package t3.utils.progress;

/**
 * Helper to raise appropriate flags for the progress tracker
 */
public enum ProgressNotifier {
    INSTANCE;

    private ProgressListener listener;

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    private void mark(ProgressMilestone event) {
        // If setListener has not been called, listener is null and this throws
        // NullPointerException.
        listener.receive(event);
    }

    public void markBulkUpdate() {
        mark(ProgressMilestone.BULK_UPDATE);
    }

    public void markQueryCodeGenerated() {
        mark(ProgressMilestone.QUERY_CODE_GENERATED);
    }

    public void markQuerySearchInExecuted() {
        mark(ProgressMilestone.SEARCH_IN_EXECUTED);
    }

}

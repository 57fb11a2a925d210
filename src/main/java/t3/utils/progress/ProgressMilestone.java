package t3.utils.progress;

/**
 * Milestones to track progress to tips
 */
public enum ProgressMilestone {
    /**
     * Raised through ProgressNotifier and mapped to tips by TipRegistry.
     */
    SEARCH_IN_EXECUTED,
    QUERY_CODE_GENERATED,
    BULK_UPDATE
}

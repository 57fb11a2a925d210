package t3.utils.explain;

/**
 * Verbosity of the server's explain command: how much of the query's run it reports.
 */
public enum ExplainVerbosity {
    /** The winning plan only, without running the query. */
    QUERY_PLANNER("queryPlanner"),
    /** The winning plan run to the end, with its statistics. */
    EXECUTION_STATS("executionStats"),
    /** Statistics of the winning plan and of the rejected candidate plans. */
    ALL_PLANS_EXECUTION("allPlansExecution");

    /**
     * Sent as the verbosity field of the explain command, so the string must be spelled exactly as
     * the server expects.
     */
    private final String verbosity;

    ExplainVerbosity(String verbosity) {
        this.verbosity = verbosity;
    }

    /** The value of the explain command's verbosity field. */
    public String getVerbosity() {
        return verbosity;
    }
}

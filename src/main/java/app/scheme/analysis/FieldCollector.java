package app.scheme.analysis;

/**
 * Hands the values met during an analysis to the statistics of the value node they belong to.
 */
public class FieldCollector {
    private long collected = 0;

    /** Adds one value to the node's statistics. */
    public void collect(ValueNode node, Object value) {
        node.addValue(value);
        // The count only feeds the debug line in finish. It never resets, so a reused collector
        // adds up runs.
        collected++;
    }

    /**
     * Ends the run; values go to the statistics as they come, so nothing is held back here.
     */
    public void finish() {
        org.pmw.tinylog.Logger.debug("analysis collected " + collected + " values");
    }
}

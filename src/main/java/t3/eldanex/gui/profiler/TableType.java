package t3.eldanex.gui.profiler;

/**
 * The two tables of the profiler tab: slow operations grouped, and the operations of one group.
 */
enum TableType {
    /**
     * Slow operations grouped by query or query shape.
     */
    GROUP_BY_TABLE,
    /**
     * The operations of the group selected in the grouped table.
     */
    RESULTS_TABLE
}

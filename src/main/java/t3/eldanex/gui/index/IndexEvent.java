package t3.eldanex.gui.index;

/**
 * Events that {@link IndexEventHub} passes between open index managers.
 */
public enum IndexEvent {
    /**
     * Only these two kinds of event pass between index managers.
     */
    INDEX_COPIED, TIMESERIES_INDEX_MODIFIED
}

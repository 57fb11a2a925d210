package t3.utils.export.connection;

/**
 * A node that can stand for a time series collection.
 */
public interface TimeSeriesNode {
    /**
     * True when the node stands for a time series collection.
     */
    boolean isTimeSeries();
}

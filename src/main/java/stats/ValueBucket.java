package stats;

import app.mongo.model.HistogramBucket;
import app.utils.TextUtils;

/**
 * One bucket of a value histogram: the interval [lowerBound, upperBound), the sampled values in
 * it and the estimated number of all values in it.
 */
public class ValueBucket {
    public long countInBucket;
    public long countInTotal;
    public double lowerBound;
    public double upperBound;

    public ValueBucket(double lowerBound, double upperBound, long countInBucket, long countInTotal) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.countInBucket = countInBucket;
        this.countInTotal = countInTotal;
    }

    /** The estimated number of all values in the bucket (the bar shows its share of all values). */
    public double getValue() {
        return countInTotal;
    }

    /** The interval as shown on the chart's axis, e.g. "[0, 10)". */
    public String getLabel() {
        return "[" + TextUtils.format(lowerBound) + ", " + TextUtils.format(upperBound) + ")";
    }

    /** A bucket read back from a saved histogram . */
    public ValueBucket(HistogramBucket saved) {
        this(saved.lowerBound, saved.upperBound, saved.countInBucket, saved.countInTotal);
    }
}

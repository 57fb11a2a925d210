package stats.histogram;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.exception.NullArgumentException;

import t3.schema.model.ValueCounter;
import app.mongo.model.HistogramBucket;
import app.mongo.model.HistogramStats;
import app.mongo.model.StatisticData;
import stats.ValueBucket;

/**
 * Produces a histogram that summarizes the values of the processed data.
 */
public class ValueHistogram extends Statistic {
    private static final int DEFAULT_BUCKET_COUNT = 10;
    /**
     * Null means not yet computed; an empty Optional means the accumulator produced no buckets.
     */
    private Optional<List<ValueBucket>>   // Represents the list of histogram buckets
        cachedBuckets  // Cache of the buckets calculated by the accumulator
        = null;

    /**
     * Transient and initialized here, so a deserialized instance has an empty accumulator.
     */
    private transient ValueCounter accumulator  
        // Accummulates the values that will be used to generate the histogram
        = new ValueCounter();    

    private transient Function extractor;   // Function that extracts the value from an object

    private transient String descriptionFormat; // Format string for the description of this histogram
    private transient String title;             // Title for this histogram type
    private String label;   // Description of the value being measured.
    private Optional
        mean = Optional.empty(),
        stdDeviation = Optional.empty(),
        median = Optional.empty(),
        sampleCount = Optional.empty(),
        totalCount = Optional.empty();
    
    /**
    * Initializes a new instance the {@code ValueHistogram} class.
    * @param extractor A function that fetches the value from an object.
    */
    public ValueHistogram(int id, Function extractor) {
        super(id);
        if (extractor == null) {
            throw new NullArgumentException();
        }

        this.extractor = extractor;
        this.setTitle(null)
            .setLabel(null)
            .setDescriptionFormat(null);
    }

    public ValueHistogram setTitle(String value) {
        this.title = Optional.ofNullable(value)
            .orElse("Value Histogram");

        return this;
    }

    public ValueHistogram setLabel(String value) {
        this.label = Optional.ofNullable(value)
            .orElse("Value");

        return this;
    }

    public ValueHistogram setDescriptionFormat(String value) {
        this.descriptionFormat = Optional.ofNullable(value)
            .orElse("On average, %s of the entries have a value inside the interval [%s, %s).");

        return this;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescriptionFormat() {
        return this.descriptionFormat;
    }

    /**
    * Records a value, adding it to the underlying {@code ValueCounter} accumulator.
    * @param objVal The value to be recorded.
    */
    @Override
    public void addValue(Object objVal) {
        // Throws ClassCastException if the extracted value is not a Number.
        Number value = (Number)extractor.apply(objVal);
        this.accumulator.addValue(value);
        this.cachedBuckets = null;
    }

    public Optional<List<ValueBucket>> getBuckets() {
        // orElse evaluates its argument eagerly, so computeBuckets runs on every call even when a
        // cached value exists; addValue clears the cache so it is rebuilt from the accumulator.
        this.cachedBuckets = Optional.ofNullable(this.cachedBuckets)
            // No cached buckets yet, so generate them and store their reference in the cache 
            .orElse(this.accumulator.computeBuckets(DEFAULT_BUCKET_COUNT));

        return this.cachedBuckets;
    } 

    /**
    * Converts this statistics to a {@code HistogramStats} object.
    * @return Returns the {@code HistogramStats} object that encapsulates this statistics.
    */
    @Override
    public StatisticData toData() {
        HistogramStats stats = new HistogramStats();
        this.populate(stats);
        return stats;
    }

    @Override
    public boolean merge(StatisticData data) {
        if (!isCompatible(data, HistogramStats.class)) {
            return false;
        }

        HistogramStats stats = (HistogramStats)data;

        // Construct list of histogram buckets
        this.cachedBuckets = Optional.ofNullable(stats.histogram)
            .map(list -> list.stream()
                .map(ValueBucket::new)
                .collect(Collectors.toList())
            );

        // Fields are paired positionally: minValue holds the mean, maxValue the standard
        // deviation, average the median, and zeroCount the sample count; populate uses the same
        // mapping.
        this.mean = Optional.of(stats.minValue);
        this.stdDeviation = Optional.of(stats.maxValue);
        this.median = Optional.of(stats.average);
        this.sampleCount = Optional.of(stats.zeroCount);
        this.totalCount = Optional.of(stats.count);
        return true;
    }

    /**
     * Populates the given statistics data object with the statistics represented by this ValueHistogram instance
     *
     * @param stats The {@code HistogramStats} object to populate.
     */
    protected final void populate(HistogramStats stats) {
        super.copyIdTo(stats);
        stats.label = this.label;

        // Construct list of histogram buckets
        stats.histogram = this.getBuckets().orElse(new ArrayList<>()).stream()
            .map(b -> {
                HistogramBucket nu = new HistogramBucket();
                nu.countInBucket = b.countInBucket;
                nu.countInTotal = b.countInTotal;
                nu.lowerBound = b.lowerBound;
                nu.upperBound = b.upperBound;
                return nu;
            })
            .collect(Collectors.toList());

        // Uses merged values when present, otherwise values from the accumulator.
        stats.minValue = this.getMean();
        stats.maxValue = this.getStdDeviation();
        stats.average = this.getMedian();
        stats.zeroCount = this.getSampleCount();
        stats.count = this.getTotalCount();
    }

    /**
     * Gets the mean value
     * @return Returns the mean of the values recording by this {@code ValueHistogram} instance.
     */
    public double getMean() {
        // The accumulator fallback is evaluated even when a merged value exists, because orElse is
        // eager.
        // Stored as HistogramStats.minValue, which the report and the statistics read as the minimum.
        return (Double) this.mean.orElse(this.accumulator.getMinimum());
    }

    /**
     * Gets the standard deviation
     * @return Returns the standard deviation of the recored values.
     */
    public double getStdDeviation() {
        // Stored as HistogramStats.maxValue: the maximum.
        return (Double) this.stdDeviation.orElse(this.accumulator.getMaximum());
    }

    /**
     * Gets the sample count
     * @return Returns the number of sampled values.
     */
    public long getSampleCount() {
        // Stored as HistogramStats.zeroCount: the numbers that are zero.
        return (Long) this.sampleCount.orElse(this.accumulator.getZeroCount());
    }

    /**
     * Gets the median value
     * @return Returns the median value of this histogram.
     */
    public double getMedian() {
        // Stored as HistogramStats.average: the mean.
        return (Double) this.median.orElse(this.accumulator.getMean());
    }

    /**
     * Gets the total count
     * @return Returns the total number of values recorded.
     */
    public long getTotalCount() {
        return (Long) this.totalCount.orElse(this.accumulator.getTotalCount());
    }

    @Override
    public void accept(StatisticVisitor visitor) {
        visitor.visitValueHistogram(this);
    }

    public String getLabel() {
        return this.label;
    }
}

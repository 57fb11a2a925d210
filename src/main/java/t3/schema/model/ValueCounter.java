package t3.schema.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;

import stats.ValueBucket;

/**
 * Counts the values of one field: how often each distinct value occurs (for top values), and
 * for numbers their smallest, largest, mean, count of zeros and a bucketed histogram. Numbers are
 * kept in a bounded random sample for the buckets; the other figures cover all of them.
 */
public class ValueCounter {
    /** Numbers kept for the buckets. */
    static final int SAMPLE_SIZE = 10000;
    /** Distinct values counted before further new values are only added to the total. */
    static final int MAX_DISTINCT = 100000;

    private final Map<Object, Long> counts = new HashMap<>();
    private long total = 0;

    private final List<Double> sample = new ArrayList<>();
    private final Random random = new Random(42);
    private long numberCount = 0;
    private double mean = 0;
    private double minimum = Double.NaN;
    private double maximum = Double.NaN;
    private long zeroCount = 0;

    /** Counts one occurrence of a value. */
    public void increment(Object value) {
        total++;
        Long count = counts.get(value);
        if (count != null) {
            counts.put(value, count + 1);
        } else if (counts.size() < MAX_DISTINCT) {
            counts.put(value, 1L);
        }
    }

    /** Values counted by {@link #increment(Object)}. */
    public long getTotal() {
        return total;
    }

    /**
     * Up to n values with their counts, most frequent first (ties in order of the value's text).
     */
    public List getMostFrequent(int n) {
        return counts.entrySet().stream()
            .sorted((a, b) -> {
                int byCount = Long.compare(b.getValue(), a.getValue());
                return byCount != 0 ? byCount : String.valueOf(a.getKey()).compareTo(String.valueOf(b.getKey()));
            })
            .limit(n)
            // Entries of a plain class on the class path, so a saved analysis can store them.
            .map(e -> ImmutablePair.of(e.getKey(), e.getValue()))
            .collect(Collectors.toList());
    }

    /** Adds a number; null is ignored. */
    public void addValue(Number value) {
        if (value == null) {
            return;
        }
        double x = value.doubleValue();
        numberCount++;
        minimum = numberCount == 1 ? x : Math.min(minimum, x);
        maximum = numberCount == 1 ? x : Math.max(maximum, x);
        if (x == 0) {
            zeroCount++;
        }
        // Running mean.
        mean += (x - mean) / numberCount;
        // Reservoir sampling keeps every number with the same chance.
        if (sample.size() < SAMPLE_SIZE) {
            sample.add(x);
        } else {
            long slot = (long) (random.nextDouble() * numberCount);
            if (slot < SAMPLE_SIZE) {
                sample.set((int) slot, x);
            }
        }
    }

    public double getMean() {
        return numberCount == 0 ? 0 : mean;
    }

    /** Smallest number added, 0 when none was. */
    public double getMinimum() {
        return numberCount == 0 ? 0 : minimum;
    }

    /** Largest number added, 0 when none was. */
    public double getMaximum() {
        return numberCount == 0 ? 0 : maximum;
    }

    /** Numbers added that were zero. */
    public long getZeroCount() {
        return zeroCount;
    }

    /** Numbers added. */
    public long getTotalCount() {
        return numberCount;
    }

    /**
     * The sampled numbers in equal-width buckets between the smallest and the largest; each
     * bucket's share of the sample is scaled to all numbers. Empty when no number was added.
     */
    public Optional<List<ValueBucket>> computeBuckets(int bucketCount) {
        if (sample.isEmpty() || bucketCount < 1) {
            return Optional.empty();
        }
        double min = Collections.min(sample);
        double max = Collections.max(sample);
        if (min == max) {
            return Optional.of(List.of(new ValueBucket(min, max, sample.size(), numberCount)));
        }
        double width = (max - min) / bucketCount;
        long[] inBucket = new long[bucketCount];
        for (double x : sample) {
            inBucket[Math.min(bucketCount - 1, (int) ((x - min) / width))]++;
        }
        List<ValueBucket> buckets = new ArrayList<>();
        for (int i = 0; i < bucketCount; i++) {
            long estimated = Math.round((double) inBucket[i] * numberCount / sample.size());
            double upper = i == bucketCount - 1 ? max : min + width * (i + 1);
            buckets.add(new ValueBucket(min + width * i, upper, inBucket[i], estimated));
        }
        return Optional.of(buckets);
    }
}

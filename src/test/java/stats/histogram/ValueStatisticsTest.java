package stats.histogram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.AbstractMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.mongo.model.HistogramStats;
import stats.ValueBucket;
import t3.schema.model.stats.TopValues;

/**
 * The statistics a schema analysis keeps over a field's values.
 */
class ValueStatisticsTest {

    @Test
    void numbersGiveMinMaxAverageZerosAndBuckets() {
        ValueHistogram histogram = new ValueHistogram(2, v -> (Number) v);
        for (int i = 1; i <= 10; i++) {
            histogram.addValue(i);
        }
        histogram.addValue(0);
        // the figures the statistics and the report show as minimum, maximum, average and zeros
        HistogramStats stats = (HistogramStats) histogram.toData();
        assertEquals(0.0, stats.getMinimum(), 1e-9);
        assertEquals(10.0, stats.getMaximum(), 1e-9);
        assertEquals(5.0, stats.getAverage(), 1e-9);
        assertEquals(1L, stats.getZeroCount());
        assertEquals(11L, histogram.getTotalCount());

        List<ValueBucket> buckets = histogram.getBuckets().orElseThrow();
        assertEquals(10, buckets.size());
        assertEquals(0.0, buckets.get(0).lowerBound, 1e-9);
        assertEquals(10.0, buckets.get(9).upperBound, 1e-9);
        assertEquals(11L, buckets.stream().mapToLong(b -> b.countInBucket).sum());

        // saved and read back, as a stored analysis is
        ValueHistogram loaded = new ValueHistogram(2, v -> (Number) v);
        assertTrue(loaded.merge(stats));
        assertEquals(10.0, ((HistogramStats) loaded.toData()).getMaximum(), 1e-9);
        assertEquals(10, loaded.getBuckets().orElseThrow().size());
    }

    @Test
    void bucketsCountValuesAddedAfterAnEarlierLook() {
        ValueHistogram histogram = new ValueHistogram(2, v -> (Number) v);
        histogram.addValue(1);
        histogram.addValue(2);
        histogram.getBuckets();
        histogram.addValue(3);
        assertEquals(3L, histogram.getBuckets().orElseThrow().stream().mapToLong(b -> b.countInBucket).sum());
    }

    @Test
    void topValuesCountMostFrequentFirst() {
        TopValues top = new TopValues(1, v -> v, v -> v instanceof String);
        for (String value : List.of("b", "a", "b", "c", "b", "a")) {
            top.addValue(value);
        }
        top.addValue(42);
        assertEquals(6L, top.getTotalCount());
        assertEquals(List.of(new AbstractMap.SimpleEntry<>("b", 3L), new AbstractMap.SimpleEntry<>("a", 2L),
            new AbstractMap.SimpleEntry<>("c", 1L)), top.getTopValues());
    }
}

package t3.scheme.analysis.stats;

import java.util.function.Function;

import stats.histogram.ValueHistogram;

/**
 * A value histogram over inputs of type T, each turned into a number by the extractor (e.g. an
 * array into its length).
 */
public class Histogram<T> extends ValueHistogram {

    public Histogram(int id, Function<T, ? extends Number> extractor) {
        // The id and extractor go to ValueHistogram unchanged; T only types the extractor.
        super(id, extractor);
    }
}

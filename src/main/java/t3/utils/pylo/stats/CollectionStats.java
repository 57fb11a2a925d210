package t3.utils.pylo.stats;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import app.utils.ValueTriple;

/**
 * Reads a collection's statistics, as returned with the time their query took, to size the
 * batches of an export.
 */
public final class CollectionStats {

    /** Transfer rates, in KB/s, that an estimate stays within. */
    private static final int MIN_RATE = 64;
    private static final int MAX_RATE = 16384;

    private CollectionStats() {
    }

    /**
     * @param stats The collStats result (a document with "count" and "avgObjSize") and the
     *            milliseconds its query took
     * @return Document count, average document size and query time in ms; {@code null} when the
     *         stats lack a count or a positive average size
     */
    public static ValueTriple parse(Pair stats) {
        if (stats == null || !(stats.getFirst() instanceof Document) || !(stats.getSecond() instanceof Number)) {
            return null;
        }
        Document doc = (Document) stats.getFirst();
        Object count = doc.get("count");
        Object avgObjSize = doc.get("avgObjSize");
        if (!(count instanceof Number) || !(avgObjSize instanceof Number) || ((Number) avgObjSize).intValue() <= 0) {
            return null;
        }
        return new ValueTriple<>(((Number) count).longValue(), ((Number) avgObjSize).intValue(),
                ((Number) stats.getSecond()).intValue());
    }

    /**
     * Estimates the transfer rate from the round trip of a small query: about 16 KB per
     * millisecond of round trip, kept between 64 KB/s and 16 MB/s.
     *
     * @param roundTripMillis The time the statistics query took
     * @return The estimated rate in KB/s
     */
    public static int estimateTransferRate(int roundTripMillis) {
        int rate = MAX_RATE / Math.max(roundTripMillis, 1);
        return Math.max(MIN_RATE, Math.min(MAX_RATE, rate));
    }
}

package t3.eldanex.gui.index.util;

import org.bson.Document;

/**
 * Rules the index manager applies to the index documents the server lists.
 */
public final class IndexUtils {

    /**
     * Days since the usage statistics started after which an index counts as unused.
     */
    public static final long STALE_DAYS = 30;

    private IndexUtils() {
    }

    /**
     * @return {@code true} for an index flagged unique, and for the _id index, which is unique
     * without the flag
     */
    public static boolean isUniqueIndex(Document index) {
        // A missing unique entry or name simply means the index does not count as unique.
        return Boolean.TRUE.equals(index.get("unique")) || "_id_".equals(index.get("name"));
    }

    public static boolean isStale(long daysSinceStatsStart) {
        // The comparison is strictly greater, so exactly 30 days still counts as in use and 31
        // counts as unused.
        return daysSinceStatsStart > STALE_DAYS;
    }
}

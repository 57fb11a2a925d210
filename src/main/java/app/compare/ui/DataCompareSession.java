package app.compare.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;

/**
 * One data compare and sync session: the comparisons it runs, each between a source (left) and a
 * target (right) collection.
 */
public class DataCompareSession {

    private final List<ComparisonConfig> comparisons;

    public DataCompareSession(List<ComparisonConfig> comparisons) {
        // The caller's list is copied, so the session owns its list. getComparisons returns that
        // same list, and callers edit it in place.
        this.comparisons = new ArrayList<>(comparisons);
    }

    public List<ComparisonConfig> getComparisons() {
        return comparisons;
    }

    /** A comparison by name: "connection / database.collection \u2192 connection / database.collection". */
    public static String describe(ComparisonConfig comparison) {
        return name(comparison.getSourceConfig()) + " \u2192 " + name(comparison.getTargetConfig());
    }

    /** A collection of a comparison by name: "connection / database.collection". */
    public static String name(CollectionConfig collection) {
        // Every comparison must have both collections; a null one throws NullPointerException.
        return collection.getConnectionName() + " / " + collection.getDatabaseName() + "." + collection.getCollectionName();
    }

    /** The connections of the source collections, each once, in the comparisons' order. */
    public List<UUID> getLeftIds() {
        // distinct keeps first occurrences in order: sources on A, B, A give [A, B].
        return comparisons.stream().map(c -> c.getSourceConfig().getConnectionId()).distinct().collect(Collectors.toList());
    }

    /** The connections of the target collections, each once, in the comparisons' order. */
    public List<UUID> getRightIds() {
        return comparisons.stream().map(c -> c.getTargetConfig().getConnectionId()).distinct().collect(Collectors.toList());
    }
}

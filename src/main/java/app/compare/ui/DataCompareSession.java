package app.compare.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import app.comparison.ComparisonConfig;

/**
 * One data compare and sync session: the comparisons it runs, each between a source (left) and a
 * target (right) collection.
 */
public class DataCompareSession {

    private final List<ComparisonConfig> comparisons;

    public DataCompareSession(List<ComparisonConfig> comparisons) {
        this.comparisons = new ArrayList<>(comparisons);
    }

    public List<ComparisonConfig> getComparisons() {
        return comparisons;
    }

    /** The connections of the source collections, each once, in the comparisons' order. */
    public List<UUID> getLeftIds() {
        return comparisons.stream().map(c -> c.getSourceConfig().getConnectionId()).distinct().collect(Collectors.toList());
    }

    /** The connections of the target collections, each once, in the comparisons' order. */
    public List<UUID> getRightIds() {
        return comparisons.stream().map(c -> c.getTargetConfig().getConnectionId()).distinct().collect(Collectors.toList());
    }
}

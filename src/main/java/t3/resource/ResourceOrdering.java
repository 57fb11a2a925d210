package t3.resource;

import java.util.Comparator;

/**
 * The order of resources in the explorer tree, by resource ID: the IDs of shared resources are
 * ObjectIds, whose text sorts by creation time, so resources are listed oldest first.
 */
public enum ResourceOrdering {
    INSTANCE;

    private final Comparator<String> comparator = Comparator.nullsLast(Comparator.naturalOrder());

    public Comparator<String> getComparator() {
        return comparator;
    }
}

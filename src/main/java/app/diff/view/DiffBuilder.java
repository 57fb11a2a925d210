/*
 * Turns the results held by a ComparisonSettings into ComparisonContext rows, kept in three lists:
 * differing pairs, source-only documents and target-only documents. The lists start empty and are
 * filled only by rebuild, which clears them and refills them from getFieldList, getFieldSetA and
 * getFieldSetB. sortedRows merges all three into a new list ordered by DiffRecordComparator, while
 * the getters return the held lists themselves.
 */
package app.diff.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.comparison.ComparisonSettings;
import app.diff.model.ComparisonContext;
import app.utils.document.DiffType;

/**
 * Content provider and model of the diffing
 * table
 */
public class DiffBuilder {

    /**
     * ComparisonSettings instance
     */
    private final ComparisonSettings diff;

    private final List differing = new ArrayList<>();
    private final List sourceOnly = new ArrayList<>();
    private final List targetOnly = new ArrayList<>();

    /**
     * Ctor
     *
     * @param tDiff
     */
    public DiffBuilder(final ComparisonSettings tDiff) {
        diff = tDiff;
    }

    public List getDiffering() {
        return differing;
    }

    public List getSourceOnly() {
        return sourceOnly;
    }

    public List getTargetOnly() {
        return targetOnly;
    }

    public ComparisonSettings getDiff() {
        return diff;
    }

    /**
     * @return all rows, sorted by their values
     */
    public List sortedRows() {

        final List all =
                new ArrayList(differing.size() + sourceOnly.size() + targetOnly.size());
        all.addAll(this.differing);
        all.addAll(this.sourceOnly);
        all.addAll(this.targetOnly);
        // Sorting a fresh list leaves the three held lists in the order rebuild filled them.
        Collections.sort(all, new DiffRecordComparator(this));
        return all;
    }

    /**
     * Rebuilds the row lists from the comparison settings.
     */
    public void rebuild() {
        //reset
        differing.clear();
        // Clearing first makes rebuild repeatable; without it each call would append a second copy
        // of every row.
        sourceOnly.clear();
        targetOnly.clear();

        /** Differing docs  */
        for (final Pair comparison : (List<Pair>) diff.getFieldList()) {
            // Each Pair supplies the source value as its first element and the target value as its
            // second; every row shares the context's two collection configs.
            differing.add(
                    new ComparisonContext(DiffType.DIFFERING, diff.getContext().getSourceConfig(), diff.getContext().getTargetConfig(),
                            comparison.getFirst(), comparison.getSecond()));
        }
        /** Source docs */
        for (final Object fieldSetA : diff.getFieldSetA()) {
            // Source-only rows carry a null target value.
            sourceOnly.add(
                    new ComparisonContext(DiffType.SOURCE_ONLY, diff.getContext().getSourceConfig(), diff.getContext().getTargetConfig(),
                            fieldSetA, null));
        }
        /** Target docs */
        for (final Object fieldSetB : diff.getFieldSetB()) {
            // Target-only rows carry a null source value, which the comparator treats as empty
            // text.
            targetOnly.add(
                    new ComparisonContext(DiffType.TARGET_ONLY, diff.getContext().getSourceConfig(), diff.getContext().getTargetConfig(),
                            null, fieldSetB));
        }
    }
}

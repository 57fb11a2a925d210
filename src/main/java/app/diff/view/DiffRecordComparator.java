/*
 * Orders ComparisonContext rows for DiffBuilder.sortedRows by comparing, as plain strings, each
 * row's source value text followed by its target value text, with null read as empty.
 */
package app.diff.view;

import java.util.Comparator;

import app.diff.model.ComparisonContext;

/**
 * Utility comparison class for
 * comparing (various) doc 1sided comparison records
 */
class DiffRecordComparator implements Comparator {

    final DiffBuilder tContentProvider;

    DiffRecordComparator(final DiffBuilder tContentProvider) {
        this.tContentProvider = tContentProvider;
    }

    /**
     * Compares two records by their concatenated source and target values.
     */
    public int compareRecords(final ComparisonContext record1, final ComparisonContext record2) {
        // Source "a" with null target gives "a" and null source with target "b" gives "b", so the
        // first sorts earlier. The order is textual, so 10 sorts before 9, and source "ab" with no
        // target ties with source "a" plus target "b".
        return (
                ((record1.getSourceValue() == null) ? "" : record1.getSourceValue().toString())
                        + ((record1.getTargetValue() == null) ? "" : record1.getTargetValue().toString()))
                .compareTo(
                        ((record2.getSourceValue() == null) ? "" : record2.getSourceValue().toString())
                                + ((record2.getTargetValue() == null) ? "" : record2.getTargetValue().toString()));
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        // An element that is not a ComparisonContext throws ClassCastException.
        return compareRecords((ComparisonContext) o1, (ComparisonContext) o2);
    }

}

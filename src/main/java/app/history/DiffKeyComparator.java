package app.history;

import java.util.Comparator;

import app.diff.model.ComparisonContext;

class DiffKeyComparator implements Comparator {
    final DiffSet owner;

    DiffKeyComparator(DiffSet owner) {
        this.owner = owner;
    }

    /**
     * Orders by source value text followed by target value text, with null taken as an empty
     * string, so entries with nulls still sort.
     */
    public int compareKeys(ComparisonContext o1, ComparisonContext o2) {
        String k1 = (o1.getSourceValue() == null ? "" : o1.getSourceValue().toString())
                + (o1.getTargetValue() == null ? "" : o1.getTargetValue().toString());
        String k2 = (o2.getSourceValue() == null ? "" : o2.getSourceValue().toString())
                + (o2.getTargetValue() == null ? "" : o2.getTargetValue().toString());

        // The key is a plain concatenation, so "ab"+"c" and "a"+"bc" compare equal.
        return k1.compareTo(k2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareKeys((ComparisonContext) o1, (ComparisonContext) o2);
    }
}

/*
 * Holds three values as an immutable value object. Equality and hashing use all three fields.
 * Ordering compares the fields first to third and stops at the first difference, with null sorting
 * before any value. Non-null fields are cast to Comparable, so ordering works only when
 * corresponding fields are mutually comparable.
 */
package app.utils;

import java.util.Objects;

public final class ImmutableTriple implements Comparable {

    public final Object first;
    public final Object second;
    public final Object third;

    public ImmutableTriple(Object f, Object s, Object t) {
        this.first = f;
        this.second = s;
        this.third = t;
    }

    /**
     * Takes the first, second and third fields of the given ValueTriple.
     */
    public ImmutableTriple(ValueTriple id) {
        this(id.first, id.second, id.third);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof ImmutableTriple that) {
            return Objects.equals(this.first, that.first)
                && Objects.equals(this.second, that.second)
                && Objects.equals(this.third, that.third);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.first, this.second, this.third);
    }

    @Override
    public String toString() {
        return "ImmutableTriple{first=" + this.first
                + ", second=" + this.second
                + ", third=" + this.third
                + "}";
    }

    public int compareWith(ImmutableTriple other) {
        // A null argument sorts first, so this triple compares greater.
        if (other == null) {
            return 1;
        }

        int first = compare(this.first, other.first);
        if (first != 0) return first;

        int second = compare(this.second, other.second);
        if (second != 0) return second;

        return compare(this.third, other.third);
    }

    @SuppressWarnings("unchecked")
    private final int compare(Object left, Object right) {
        // The identity check handles both-null and same-instance fields before any cast.
        if (left == right) {
            return 0;
        }

        if (left == null) return -1;
        if (right == null) return 1;

        // Throws ClassCastException if left is not Comparable or cannot compare against right's
        // type.
        return ((Comparable) left).compareTo(right);
    }

    @Override
    public int compareTo(Object other) {
        // A non-ImmutableTriple argument throws ClassCastException at the cast.
        return compareWith((ImmutableTriple) other);
    }
}

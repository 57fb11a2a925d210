package app.utils;

/**
 * Takes the place of null: equal to null and to this very instance, and printed as "null".
 */
public final class Masked {
    /**
     * Equal only to null and to this same instance. hashCode is not overridden, so it stays
     * identity-based.
     */
    Masked() {
    }

    @Override
    public boolean equals(Object another) {
        if (another == null) return true;
        // Another Masked instance is unequal; only identity counts.
        if (!(another instanceof Masked)) return false;
        else return another == this;
    }

    @Override
    public String toString() {
        return "null";
    }
}

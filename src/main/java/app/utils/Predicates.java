package app.utils;

import java.util.function.Predicate;

/**
 * Helpers for {@link Predicate}.
 */
public final class Predicates {

    private Predicates() {
    }

    /**
     * The opposite of the predicate.
     */
    public static <T> Predicate<T> not(Predicate<T> predicate) {
        // A null predicate throws NullPointerException.
        return predicate.negate();
    }
}

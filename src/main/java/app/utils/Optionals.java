package app.utils;

import java.util.Optional;

/**
 * Helpers for {@link Optional}.
 */
public final class Optionals {

    private Optionals() {
    }

    /**
     * The first of the optionals that holds a value, or an empty one.
     */
    @SafeVarargs
    public static <T> Optional<T> firstPresent(Optional<T>... optionals) {
        // Null entries are skipped; the first present optional itself is returned.
        for (Optional<T> o : optionals) {
            if (o != null && o.isPresent()) {
                return o;
            }
        }
        return Optional.empty();
    }
}

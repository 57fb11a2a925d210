package app.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Helpers for lists.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * The list without repeated elements, each kept where it first occurs.
     */
    public static <T> List<T> distinct(List<T> list) {
        // equals and hashCode decide what counts as a repeat; for example [b, a, b] gives [b, a].
        return new ArrayList<>(new LinkedHashSet<>(list));
    }
}

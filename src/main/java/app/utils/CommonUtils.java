package app.utils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Small helpers for exceptions and collections.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * The first exception of the given type in the chain of causes, starting with the exception
     * itself, or null.
     */
    public static <T> T findCause(Throwable error, Class<T> type) {
        // The self-reference check ends the walk on an exception that is its own cause instead of
        // revisiting it.
        for (Throwable t = error; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (type.isInstance(t)) {
                return type.cast(t);
            }
        }
        return null;
    }

    /**
     * The items by their keys, in the items' order; a later item replaces an earlier one with the
     * same key.
     */
    public static <K, T> Map<K, T> indexBy(Collection<T> items, Function<T, K> key) {
        // LinkedHashMap keeps first-insertion order, so a replaced key stays at its first item's
        // position but holds the later item.
        Map<K, T> map = new LinkedHashMap<>();
        for (T item : items) {
            map.put(key.apply(item), item);
        }
        return map;
    }
}

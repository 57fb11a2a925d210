package app.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over lists of model nodes, and whether the program runs under its tests.
 */
public final class NodeUtils {

    /** Set to true (system property) when the program's code runs inside its tests. */
    public static final String TEST_MODE_PROPERTY = "app.testMode";

    private NodeUtils() {
    }

    /**
     * True when running under the tests, which keep their own files apart from the user's.
     */
    public static boolean isTestMode() {
        // True only when the property is set to "true", ignoring case; an unset property gives
        // false.
        return Boolean.getBoolean(TEST_MODE_PROPERTY);
    }

    /**
     * The elements of the list that are instances of the type, in order.
     */
    public static <T> List<T> filterByType(List list, Class<T> type) {
        List<T> result = new ArrayList<>();
        // Nulls fail isInstance and are dropped.
        for (Object item : list) {
            if (type.isInstance(item)) {
                result.add(type.cast(item));
            }
        }
        return result;
    }
}

package app.utils;

/**
 * Helpers for widget selections.
 */
public final class SelectionUtils {

    private SelectionUtils() {
    }

    /**
     * Whether anything is selected.
     */
    public static boolean hasSelection(Object[] selection) {
        // Null and an empty array both count as no selection.
        return selection != null && selection.length > 0;
    }
}

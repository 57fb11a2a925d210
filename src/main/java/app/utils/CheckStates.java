package app.utils;

/**
 * Check state of a node in a checkbox tree: checked, unchecked, or grayed for a container whose
 * children are mixed.
 */
public enum CheckStates {
    CHECKED,
    UNCHECKED,
    GRAYED;

    /**
     * Only a plain boolean maps here; GRAYED never results from this call.
     */
    public static CheckStates fromBoolean(boolean checked) {
        return checked ? CHECKED : UNCHECKED;
    }
}

package app.utils;

/**
 * The kinds of script tab.
 */
public enum AppType {
    /**
     * This is the only constant, so every non-null AppType is this one.
     */
    MAP_REDUCE
}

package app.utils.gui;

/** Which part of a map-reduce style tab last had the focus: the tab itself, its stages or its results. */
public enum FocusTarget {
    /**
     * Used when the tab as a whole had the focus, rather than one of its parts.
     */
    TOP_LEVEL_TAB,
    STAGES,
    RESULTS_TAB
}

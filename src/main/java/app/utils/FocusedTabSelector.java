package app.utils;

/**
 * A tab container that can pick its tab from the keyboard focus.
 */
public interface FocusedTabSelector {

    /**
     * Selects the tab whose content holds the keyboard focus.
     */
    void selectFocusedContent();
}

package app.utils;

/**
 * A tab of the main window that shows data and can be refreshed and deactivated.
 */
public interface Tab {

    /**
     * Called when the tab stops being the active one.
     */
    default void deactivate() {
    }

    /**
     * Called when the user asks to refresh the tab; tabs that show data override it.
     */
    default void onRefresh() {
    }

    /**
     * Reads what the tab shows again; tabs that show data override it.
     */
    default void refreshContent() {
    }
}

package app.docs.ui.tabs;

/**
 * Lifecycle hooks with empty defaults, so implementors override only those they need.
 */
public interface DetailViewCallbacks {

    default void onOpen() {}

    default void onRefresh() {}
    default void onClose() {}

    /** The items of a tab bar's model changed. */
    default void onItemsChanged() {}

    /** The selected item of a tab bar's model changed. */
    default void onSelectionChanged() {}
}

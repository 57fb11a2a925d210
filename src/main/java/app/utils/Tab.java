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

    /**
     * Selects the tab's connection, database and collection in the navigator.
     */
    default void selectInNavigator() {
    }

    /**
     * The collection of the database node was renamed to newAlias in the navigator.
     */
    default void onNodeRenamed(app.utils.connman.Connection2 connection, app.utils.indextree.DatabaseNode database,
            app.utils.indextree.CollectionItem collection, String newAlias) {
    }

    /**
     * A collection (or, with a null collection name, the database) of the connection changed.
     */
    default void onDatabaseChanged(app.utils.connman.Connection2 connection, String database, String collection) {
    }
}

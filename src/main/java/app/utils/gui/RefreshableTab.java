package app.utils.gui;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionBarComposite;
import app.utils.connman.Connection2;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionItem;

/**
 * A tab bound to a collection of a connection: the main window's menus follow its state, it can
 * show its collection in the navigator, and it hears when collections change.
 */
public interface RefreshableTab {

    /**
     * Brings the main window's menu items in line with what the tab can do now.
     */
    default void refreshState() {
        AppWindow.getInstance().updateMenuBar();
    }

    /**
     * Called when the focus moved to another part of the tab.
     */
    default void onFocusChanged() {
        refreshState();
    }

    Connection2 getConnection();

    String getDatabaseName();

    /**
     * True when the tab's place can be shown in the navigator: the tab has a connection.
     */
    default boolean canNavigate() {
        return getConnection() != null;
    }

    /**
     * Reads the collections of the tab's database in the navigator again, after a statement
     * worked on another collection.
     */
    default void refreshFieldTree() {
        if (canNavigate() && getDatabaseName() != null) {
            AppWindow.getInstance().refreshDatabase(getConnection(), getDatabaseName());
        }
    }

    /**
     * Selects the tab's connection, database and collection in the navigator.
     */
    void selectInTree();

    /**
     * The bar that shows (and lets the user pick) the tab's database and collection.
     */
    ConnectionBarComposite getConnectionPanel();

    /**
     * The collection of the database node was renamed to newName.
     */
    void onCollectionRenamed(Connection2 conn, DatabaseNode database, CollectionItem collection, String newName);

    /**
     * A collection (or, with a null collection name, the database) of the connection changed.
     */
    void onCollectionChanged(Connection2 conn, String dbName, String collName);
}

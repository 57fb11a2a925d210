package t3.eldanex.gui.migration.lookup.fields;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DataManager;
import app.utils.connman.Connection2;
import app.utils.indextree.SelectableItem;

/**
 * Hands a connection tree the connection that it starts on: the one of the node selected in the
 * main window's navigator.
 */
public class NavigatorConnectionSource {

    /**
     * @return The connection of the navigator's first selected node, {@code null} when nothing is
     * selected or the main window is not open
     */
    public Connection2 getProvider() {
        AppWindow window = AppWindow.getInstance();
        DataManager navigator = window == null ? null : window.getNavigator();
        if (navigator == null) {
            return null;
        }
        Object[] selected = navigator.getSelectedItems();
        return selected.length > 0 && selected[0] instanceof SelectableItem
                ? ((SelectableItem) selected[0]).getConnection() : null;
    }
}

package app.utils.connman;

import org.eclipse.swt.graphics.Color;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DataManager;
import app.utils.indextree.CollectionInfo;
import app.utils.indextree.SelectableItem;

/**
 * The colors given to a connection's nodes in the navigator (through the node's color menu), read
 * by a path of names: database, collection and so on. Names starting with "$" name a group of
 * nodes ("$Collections", "$System") or a view of a node ("$CollectionHistory") and are passed
 * over. A node without a color of its own shows its parent's.
 */
public class ConnectionColors {

    private final Connection2 connection;

    ConnectionColors(Connection2 connection) {
        this.connection = connection;
    }

    /**
     * The color of the deepest node the path reaches, or null when no node on the way has one;
     * no path gives the connection's color. Only nodes already listed are looked at, so asking
     * never reads from the server.
     */
    public Color getColor(String... path) {
        AppWindow window = AppWindow.getInstance();
        DataManager navigator = window == null ? null : window.getNavigator();
        SelectableItem node = navigator == null ? null : navigator.findConnectionNode(connection);
        if (node == null) {
            return null;
        }
        for (String name : path) {
            if (name == null || name.startsWith("$")) {
                continue;
            }
            if (node instanceof CollectionInfo && !((CollectionInfo) node).isLoaded()) {
                break;
            }
            SelectableItem child = node.getChildren().stream()
                    .filter(c -> name.equals(c.getName()))
                    .findFirst().orElse(null);
            if (child == null) {
                break;
            }
            node = child;
        }
        return node.getColor();
    }

    public Color findColor(String... path) {
        return getColor(path);
    }

    public Color getIndexColor(String database, String group, String collection, String index) {
        return getColor(database, group, collection, "Indexes", index);
    }
}

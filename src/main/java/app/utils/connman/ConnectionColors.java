package app.utils.connman;

import java.util.function.BiFunction;

import org.eclipse.swt.graphics.Color;

/**
 * The colors given to a connection's nodes in the navigator (through the node's color menu), read
 * by a path of names: database, collection and so on. Names starting with "$" name a group of
 * nodes ("$Collections", "$System") or a view of a node ("$CollectionHistory"). The navigator
 * registers where the colors are read when it is made; without one no node has a color.
 */
public class ConnectionColors {

    /**
     * Until the navigator calls setSource, every path reads as null, so no node has a color. The
     * field is volatile so that a source set on one thread is seen by reads on other threads.
     */
    private static volatile BiFunction<Connection2, String[], Color> source = (connection, path) -> null;

    private final Connection2 connection;

    ConnectionColors(Connection2 connection) {
        this.connection = connection;
    }

    /** Called by the navigator: reads the color of a connection's node by its path. */
    public static void setSource(BiFunction<Connection2, String[], Color> colorSource) {
        source = colorSource;
    }

    /**
     * The color shown for the path, or null when it has none; no path gives the connection's
     * color.
     */
    public Color getColor(String... path) {
        return source.apply(connection, path);
    }

    public Color findColor(String... path) {
        return getColor(path);
    }

    public Color getIndexColor(String database, String group, String collection, String index) {
        // An index color is read at the path database, group, collection, "Indexes", index.
        return getColor(database, group, collection, "Indexes", index);
    }
}

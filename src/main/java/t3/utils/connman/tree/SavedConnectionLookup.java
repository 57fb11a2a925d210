package t3.utils.connman.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager2;

/**
 * The saved connections as the connection tree lists them: finds a saved connection by its id and
 * turns picked configurations into the saved connections they stand for.
 */
public class SavedConnectionLookup {

    private final ConnectionManager2 manager;

    public SavedConnectionLookup(final ConnectionManager2 manager) {
        this.manager = manager;
    }

    /**
     * @return the saved connection with that id, or {@code null}
     */
    public Connection3 findConnection(final UUID id) {
        return id == null ? null : manager.findConnection(id);
    }

    /**
     * @return the saved connection that a root of the connection tree stands for: the one with the
     *         root's connection id, {@code null} for roots that carry none (repositories, folders)
     */
    public Connection3 resolve(final app.explorer.tree.ConnectionRoot root) {
        return root instanceof t3.model.folders.nodes.SharedFolderNode
                ? findConnection(((t3.model.folders.nodes.SharedFolderNode) root).getConnectionId()) : null;
    }

    /**
     * @return the saved connections of the configurations, in their order; configurations that
     *         aren't saved (any more) are left out
     */
    public List<Connection3> resolveNodes(final List<? extends ConnectionConfig> configs) {
        final List<Connection3> nodes = new ArrayList<>();
        for (ConnectionConfig config : configs) {
            final Connection3 node = findConnection(config.getId());
            if (node != null) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * The configurations that the connection's node stands for: the connection as it is saved.
     *
     * @param reload whether the saved copy is looked up afresh, rather than the node taken as it is
     * @return the configurations; empty when the connection is no longer saved
     */
    public List<ConnectionConfig> getConfigs(final Connection3 connection, final boolean reload) {
        final List<ConnectionConfig> configs = new ArrayList<>();
        final Connection3 saved = reload ? findConnection(connection.getId()) : connection;
        if (saved != null) {
            configs.add(saved);
        }
        return configs;
    }
}

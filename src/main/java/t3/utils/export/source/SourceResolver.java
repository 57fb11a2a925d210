package t3.utils.export.source;

import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionItem;
import app.utils.indextree.ServerNode;
import t3.utils.export.node.CollectionSource;
import t3.utils.export.node.DatabaseSource;
import t3.utils.export.node.ExportNode;
import t3.utils.export.node.ServerSource;

/**
 * Turns a node of the connection tree into the source it stands for: a server, a database or a
 * collection.
 */
public final class SourceResolver {

    private SourceResolver() {
    }

    /**
     * The source of the tree node, or null for a node that is none of the three or has no
     * connection.
     */
    public static ExportNode resolve(Object node) {
        if (node instanceof ServerNode) {
            ServerNode server = (ServerNode) node;
            return server.getConnection() == null ? null : new ServerSource(server.getConnection().getId());
        }
        if (node instanceof DatabaseNode) {
            DatabaseNode database = (DatabaseNode) node;
            ServerNode server = database.getServerNode();
            return server == null || server.getConnection() == null ? null
                    : new DatabaseSource(server.getConnection().getId(), database.getName());
        }
        if (node instanceof CollectionItem) {
            CollectionItem collection = (CollectionItem) node;
            DatabaseNode database = collection.getDatabase();
            ServerNode server = database == null ? null : database.getServerNode();
            return server == null || server.getConnection() == null ? null
                    : new CollectionSource(server.getConnection().getId(), collection.getDatabaseName(), collection.getName());
        }
        return null;
    }
}

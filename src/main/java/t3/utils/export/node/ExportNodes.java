package t3.utils.export.node;

import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.ServerNode;
import app.utils.indextree.SelectableItem;

/**
 * Turns a node of the connection tree into the export source it stands for.
 */
public final class ExportNodes {

    private ExportNodes() {
    }

    /**
     * @return The server, database or collection source of the node; {@code null} for any other
     *         node (indexes, fields, ...)
     */
    public static ConnectionSource forItem(SelectableItem item) {
        if (item instanceof ServerNode) {
            return new ServerSource(((ServerNode) item).getId());
        }
        if (item instanceof DatabaseNode) {
            return new DatabaseSource(((DatabaseNode) item).getServerNode().getId(), item.getName());
        }
        if (item instanceof CollectionTreeNode) {
            CollectionTreeNode collection = (CollectionTreeNode) item;
            return new CollectionSource(collection.getConnection().getId(), collection.getDatabaseName(), collection.getName());
        }
        return null;
    }
}

package t3.utils.export.node;

import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.ServerNode;
import app.utils.indextree.CollectionFolderNode;
import app.utils.indextree.ItemNode;
import app.utils.indextree.SelectableItem;
import app.utils.indextree.ViewNode;
import t3.utils.tree.FolderNode;

/**
 * Turns a node of the connection tree into the export source it stands for, and tells which
 * nodes can't be one.
 */
public final class SourceNodes {

    private SourceNodes() {
    }

    /**
     * The export source of a tree node: a server, a database, or a collection or view of the
     * node's connection; null for nodes that are no export source.
     */
    public static ExportNode fromSelectable(SelectableItem item) {
        if (item == null || item.getConnection() == null) {
            return null;
        }
        java.util.UUID connectionId = item.getConnection().getId();
        if (item instanceof ServerNode) {
            return new ServerSource(connectionId);
        }
        if (item instanceof DatabaseNode) {
            return new DatabaseSource(connectionId, ((DatabaseNode) item).getName());
        }
        if (item instanceof CollectionTreeNode) {
            CollectionTreeNode collection = (CollectionTreeNode) item;
            return new CollectionSource(connectionId, collection.getDatabaseName(), collection.getName());
        }
        if (item instanceof ViewNode) {
            ViewNode view = (ViewNode) item;
            return new CollectionSource(connectionId, view.getDatabaseName(), view.getName());
        }
        return null;
    }

    /** An index, or the index folder of a collection. */
    public static boolean isIndex(SelectableItem item) {
        return item instanceof ItemNode || item instanceof CollectionFolderNode;
    }

    /** A folder that only groups other nodes. */
    public static boolean isPlaceholder(SelectableItem item) {
        return item instanceof FolderNode;
    }

    /** The connection tree lists no stored functions as nodes of their own. */
    public static boolean isFunction(SelectableItem item) {
        return false;
    }

    /** The connection tree lists no users as nodes. */
    public static boolean isUser(SelectableItem item) {
        return false;
    }

    /** The connection tree lists no roles as nodes. */
    public static boolean isRole(SelectableItem item) {
        return false;
    }
}

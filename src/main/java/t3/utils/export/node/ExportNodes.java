package t3.utils.export.node;

import app.utils.indextree.CollectionInfo;
import app.utils.indextree.CollectionItem2;
import app.utils.indextree.Database;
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
        // A Database item gives a server source, a CollectionInfo item a database source named by
        // the item.
        if (item instanceof Database) {
            return new ServerSource(((Database) item).getId());
        }
        if (item instanceof CollectionInfo) {
            return new DatabaseSource(((CollectionInfo) item).getServerNode().getId(), item.getName());
        }
        if (item instanceof CollectionItem2) {
            CollectionItem2 collection = (CollectionItem2) item;
            // A CollectionItem2 item gives a collection source on its connection's id.
            return new CollectionSource(collection.getConnection().getId(), collection.getDatabaseName(), collection.getName());
        }
        return null;
    }
}

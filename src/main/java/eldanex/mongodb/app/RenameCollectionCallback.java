/*
 * Completion callback for a collection rename. On error it shows the failure. On success it
 * renames the tree node, refreshes it, tells navigator listeners the old and new names, and looks
 * up the renamed child. In both cases it ends by refreshing the connection's entry for the
 * database.
 */
package eldanex.mongodb.app;

import app.utils.connman.Connection2;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionItem;
import app.utils.indextree.CollectionTreeNode;
import t3.utils.y.async.BaseTask;

class RenameCollectionCallback extends BaseTask {
    final CollectionTreeNode collection;
    final String collectionName;
    final Connection2 connection;
    final DatabaseNode treeNode;
    final AppController owner;

    RenameCollectionCallback(AppController owner, CollectionTreeNode collection, String collectionName, Connection2 connection, DatabaseNode treeNode) {
        this.owner = owner;
        this.collection = collection;
        this.collectionName = collectionName;
        this.connection = connection;
        this.treeNode = treeNode;
    }

    @Override
    public void run() {
        if (hasError()) {
            owner.appWindow.showCollectionFailure(getError());
        } else {
            // The old name must be read before updateName overwrites it, because the change event
            // below is built from it.
            String oldName = collection.getName();
            collection.updateName(collectionName);

            owner.appWindow.refreshNode(connection, treeNode, collection, collectionName);
            // The CollectionItem built from oldName stands for the collection as it was before the
            // rename.
            owner.appWindow.getNavigator().fireCollectionChanged(connection, treeNode, new CollectionItem(oldName, treeNode), collectionName);
            // select the treeNode with name collectionName
            owner.appWindow.findChildByName(collection, collectionName);
        }
        // This call sits outside the if/else, so it runs after both success and failure.
        owner.appWindow.refreshConnection(connection, treeNode.getName());
    }
}

/*
 * Drops each selected collection on its server, in list order, on the task's thread. It then
 * removes the secure-store entries kept under that collection's name in the same database. Each
 * collection is recorded in droppedCollections only after both steps succeed. The first failure
 * stops the loop, so earlier collections stay dropped and recorded.
 */
package eldanex.mongodb.app;

import java.util.List;

import app.history.pool.DatabaseKey;
import app.secure.store.SecureStore;
import app.secure.store.StoreException;
import app.utils.connman.Connection2;
import t3.utils.y.async.AbstractTask;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.ServerNode;
import app.utils.indextree.SelectableItem;

class DropCollectionsTask extends AbstractTask {
    final List collections;
    final List droppedCollections;
    final AppController controller;

    DropCollectionsTask(AppController controller, List collections, List droppedCollections) {
        this.controller = controller;
        this.collections = collections;
        this.droppedCollections = droppedCollections;
    }
    @Override
    public void execute() {
        for (Object v : collections) {
            SelectableItem coll = (SelectableItem) v;
            // The item's parent must be a DatabaseNode; any other parent type makes this cast
            // throw.
            DatabaseNode database = (DatabaseNode) coll.getParent();
            if (database == null) {
                throw new IllegalStateException("Couldn't determine database for '" + coll.getName() + "'");
            }
            ServerNode connectionNode = database.getConnectionItem();
            if (connectionNode == null) {
                throw new IllegalStateException("No connection found for '" + coll.getName() + "'");
            }
            Connection2 connection = connectionNode.getConnection();
            if (connection == null) {
                throw new IllegalStateException("No connection available for '"
                            + coll.getName() + "'");
            }
            // The collection is dropped before its secure-store entries are removed. If removal
            // fails, the collection is gone but is not added to droppedCollections.
            connection.getDatabase(database.getName()).getCollection(coll.getName()).drop();
            try {
                DatabaseKey location = new DatabaseKey(database.getConnection(), database.getName());
                new SecureStore(location).removeAll(coll.getName());
            } catch (StoreException e) {
                // StoreException is wrapped because execute() declares no checked exceptions.
                throw new RuntimeException(e);
            }
            droppedCollections.add(coll);
        }
    }
}

/*
 * Renames a collection on the server within the same database, then renames its entry in the local
 * SecureStore for that connection and database.
 */
package eldanex.mongodb.app;

import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.RenameCollectionOptions;

import app.history.pool.DatabaseKey;
import app.secure.store.SecureStore;
import app.secure.store.StoreException;
import app.utils.connman.Connection2;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionTreeNode;
import t3.utils.y.async.AbstractTask;

class RenameCollectionTask extends AbstractTask {
    final AppController controller;
    final Connection2 connection;
    final DatabaseNode database;
    final CollectionTreeNode collection;
    final String newName;

    RenameCollectionTask(AppController controller, Connection2 connection, DatabaseNode database, CollectionTreeNode collection, String newName) {
        this.controller = controller;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.newName = newName;
    }

    @Override
    public void execute() {
        MongoDatabase db = connection.getDatabase(database.getName());
        // With dropTarget(false), the server refuses the rename when a collection named newName
        // already exists instead of replacing it. The store rename below runs only after this call
        // succeeds.
        db.getCollection(collection.getName()).renameCollection(new MongoNamespace(database.getName(), newName), new RenameCollectionOptions().dropTarget(false));

        try {
            // The key uses the collection node's connection, not the task's connection field.
            DatabaseKey databaseKey = new DatabaseKey(collection.getConnection(), db.getName());
            SecureStore secureStore = new SecureStore(databaseKey);
            secureStore.rename(collection.getName(), newName);
        } catch (StoreException e) {
            // Wrapped in an unchecked exception because execute declares no checked exceptions. By
            // this point the server rename has already happened.
            throw new RuntimeException(e);
        }
    }
}

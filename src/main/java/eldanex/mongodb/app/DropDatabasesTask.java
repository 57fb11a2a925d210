/*
 * Drops each listed database through its own connection, removes its entry from the local
 * DatabaseRegistry, and adds it to the caller's droppedDatabases list.
 */
package eldanex.mongodb.app;

import java.util.List;

import app.history.pool.DatabaseRegistry;
import app.utils.connman.Connection2;
import app.utils.indextree.DatabaseNode;
import t3.utils.y.async.AbstractTask;

class DropDatabasesTask extends AbstractTask {
    final AppController controller;
    final List databases;
    final List droppedDatabases;

    DropDatabasesTask(AppController controller, List databases, List droppedDatabases) {
        this.controller = controller;
        this.databases = databases;
        this.droppedDatabases = droppedDatabases;
    }

    @Override
    public void execute() {
        // Databases are handled one at a time in list order. An exception stops the loop, so
        // droppedDatabases then holds only those dropped before it.
        for (DatabaseNode db : (List<DatabaseNode>) databases) {
            Connection2 connection = db.getConnection();
            // A node without a connection aborts the rest of the batch here rather than being
            // skipped.
            if (connection == null) {
                throw new IllegalStateException("No connection available for database '" + db.getName() + "'");
            }
            connection.getDatabase(db.getName()).drop();
            DatabaseRegistry.deleteDatabase(db.getName());
            droppedDatabases.add(db);
        }
    }
}

/*
 * Renames a view by dropping it and creating it again under the new name from its stored
 * definition. The create step's reply is checked with AppController.isFailure, and a failing reply
 * is thrown as JSON.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.ViewNode;
import t3.utils.y.async.AbstractTask;

class RecreateViewTask extends AbstractTask {
    final Connection2 connection;
    final DatabaseNode database;
    final ViewNode view;
    final String viewName;

    RecreateViewTask(Connection2 connection, DatabaseNode database, ViewNode view, String viewName) {
        this.connection = connection;
        this.database = database;
        this.view = view;
        this.viewName = viewName;
    }

    @Override
    public void execute() {
        MongoDatabase db = connection.getDatabase(database.getName());
        // The view is dropped through the collection API by its current name before the create, so
        // its definition must already be held by the view node.
        db.getCollection(view.getName()).drop();
        Document dropViewCommand = view.getDefinition().toCommand();
        // Only the create field is replaced with the new name. The rest of the definition's
        // command is reused unchanged.
        dropViewCommand.put("create", viewName);
        Document createResult = db.runCommand(dropViewCommand);
        if (AppController.isFailure(createResult)) {
            throw new IllegalStateException(createResult.toJson());
        }
    }
}

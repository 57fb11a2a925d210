/*
 * Lets the user rename a view. It checks the view, its database and its connection, asks for a
 * name in an input dialog, rejects a name already used by a view, and then runs RecreateViewTask
 * through TaskRunner with a RenameViewCallback. Each early exit before the task leaves the view
 * untouched.
 */
package eldanex.mongodb.app;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.jetbrains.annotations.NotNull;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.ViewNode;
import t3.utils.y.async.AbstractTask;
import t3.utils.mongo.tasks.TaskRunner;

public class ViewRenameDialog {
    static void renameView(AppWindow appWindow, ViewNode view) {
        // A null view returns silently, with no message.
        if(view == null) {
            return;
        }
        DatabaseNode database = view.getDatabase();
        if(database == null) {
            appWindow.showCollectionFailure(new Exception("Couldn't determine database of this view"));
            return;
        }
        Connection2 connection = view.getConnection();
        if(connection == null) {
            appWindow.showCollectionFailure(new Exception("Currently not connected"));
            return;
        }

        String title = "Rename View";
        String message = "Rename view '"+database.getName()+"."+view.getName()+"' to:";
        // The field starts with the current name. The null validator lets any text through,
        // including an empty one.
        InputDialog dialog = new InputDialog(AppWindow.getShell(), title, message, view.getName(), null);
        // Cancelling or closing the dialog ends the rename without a message.
        if(dialog.open() != Window.OK) {
            return;
        }
        String newName = dialog.getValue();
        AbstractTask task;
        // Only views in this database node are checked. A collection with the new name is not
        // looked for here.
        if (database.findView(newName) != null) {
            appWindow.showCollectionFailure(new Exception("A view with the name '" + newName + "' already exists."));
            return;
        }
        task = buildRenameTask(view, connection, database, newName);
        // The callback receives the view, the new name, the window, the connection and the
        // database, so it has what it needs to act on the task's result.
        TaskRunner.run(task, null, new RenameViewCallback(view, newName, appWindow, connection, database));
    }

    private static @NotNull AbstractTask buildRenameTask(ViewNode view, Connection2 connection, DatabaseNode database, String newName) {
        return new RecreateViewTask(connection, database, view, newName);
    }
}

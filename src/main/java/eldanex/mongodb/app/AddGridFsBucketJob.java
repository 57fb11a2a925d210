/*
 * Reports the outcome of a GridFS bucket creation task on the UI. On success the bucket is added
 * to the window under its database. On failure an error dialog shows the task's message.
 */
package eldanex.mongodb.app;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.indextree.DatabaseNode;
import t3.utils.y.async.BaseTask;

class AddGridFsBucketJob extends BaseTask {
    final AppController controller;
    final DatabaseNode database;
    final String bucketName;
    final Connection2 connection;

    AddGridFsBucketJob(AppController controller, DatabaseNode database, String bucketName, Connection2 connection) {
        this.controller = controller;
        this.database = database;
        this.bucketName = bucketName;
        this.connection = connection;
    }

    @Override
    public void run() {
        if (!hasError()) {
            controller.appWindow.createGridFs(database, bucketName);
        } else {
            MessageDialogs.showError(AppWindow.getShell(), "Add GridFS Bucket", getErrorMessage());
        }

        // Runs in both cases, so the tree is reloaded for this database even after a failed
        // creation.
        controller.appWindow.refreshConnection(connection, database.getName());
    }
}

/*
 * Reports the result of an index task on the UI. On success the first node in the list is handled
 * as deleted. On failure the error is shown, replaced by a version message when the server is
 * older than 4.4.
 */
package eldanex.mongodb.app;

import java.util.List;

import app.utils.connman.Connection2;
import app.utils.indextree.ItemNode;
import t3.utils.connman.version.ServerVersion;
import t3.utils.y.async.BaseTask;

class ShowIndexesJob extends BaseTask {
    final AppController controller;
    final Connection2 connection;
    final List indexes;

    ShowIndexesJob(AppController controller, Connection2 connection, List indexes) {
        this.controller = controller;
        this.connection = connection;
        this.indexes = indexes;
    }

    @Override
    public void run() {
        // A task error is reported as a server version problem only on a server older than 4.4.
        if(hasError() && connection.getEffectiveVersion().isAtLeast(ServerVersion.of(4, 4))) {
            controller.appWindow.showCollectionFailure(getError());
        } else if(hasError()) {
            controller.appWindow.showCollectionFailure(new Exception("Hidden indexes require a MongoDB server of version 4.4 or higher, but the connected server effective version is " + connection.getEffectiveVersion()));
        } else {
            // Only the first entry is passed on, so the list must hold at least one node when the
            // task succeeds.
            controller.appWindow.handleNodeDeleted((ItemNode) indexes.get(0));
        }
    }
}

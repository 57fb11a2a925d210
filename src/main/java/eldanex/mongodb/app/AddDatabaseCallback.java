/*
 * Runs once an add-database attempt has finished and passes its outcome to the main window. If the
 * task recorded an error, the window shows the failure; otherwise the window creates the named
 * database under the given server node.
 */
package eldanex.mongodb.app;

import app.utils.indextree.ServerNode;
import t3.utils.y.async.BaseTask;

class AddDatabaseCallback extends BaseTask {
    final ServerNode node;
    final String name;
    final AppController owner;

    AddDatabaseCallback(AppController owner, ServerNode node, String name) {
        this.owner = owner;
        this.node = node;
        this.name = name;
    }

    @Override
    public void run() {
        if (hasError()) {
            owner.appWindow.showAddDatabaseFailure(getError());
        } else {
            owner.appWindow.createDatabase(node, name);
        }
    }
}

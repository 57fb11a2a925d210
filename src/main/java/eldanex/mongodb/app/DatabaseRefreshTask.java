package eldanex.mongodb.app;

import java.util.List;
import java.util.function.Consumer;

import app.utils.indextree.DatabaseNode;
import t3.utils.y.async.BaseTask;

class DatabaseRefreshTask extends BaseTask {
    final List removed;
    final List refreshed;
    final AppController owner;


    DatabaseRefreshTask(AppController owner, List removed, List refreshed) {
        this.owner = owner;
        this.removed = removed;
        this.refreshed = refreshed;
    }

    @Override
    public void run() {
        // The removed databases leave the tree even when the task reports an error.
        owner.appWindow.removeDatabases(removed);
        if (hasError()) {
            owner.appWindow.showDropDatabaseFailure(getError());
        }

        // The cast requires every element of refreshed to be a DatabaseNode. Each connection is
        // refreshed before its info is invalidated.
        refreshed.forEach((Consumer<DatabaseNode>) connectionInfo -> {
            owner.appWindow.refreshConnection(connectionInfo.getConnection(), connectionInfo.getName());
            connectionInfo.invalidate();
        });
    }
}

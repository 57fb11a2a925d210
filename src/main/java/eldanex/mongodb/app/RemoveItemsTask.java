/*
 * Removes each given collection node from the window after a task finishes, then shows the task's
 * error if there is one.
 */
package eldanex.mongodb.app;

import java.util.List;

import app.utils.indextree.CollectionTreeNode;
import t3.utils.y.async.BaseTask;

class RemoveItemsTask extends BaseTask {

    final AppController owner;
    final List<CollectionTreeNode> items;

    RemoveItemsTask(AppController owner, List<CollectionTreeNode> items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        for (CollectionTreeNode item : items) {
            owner.appWindow.removeItem(item);
        }
        if (hasError()) {
            owner.appWindow.showError(getError());
        }
    }
}

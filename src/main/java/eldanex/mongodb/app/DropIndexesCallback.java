/*
 * Completion callback that refreshes the given nodes in the main window and then, if the task
 * recorded an error, shows a collection failure. The refresh happens in both cases.
 */
package eldanex.mongodb.app;

import java.util.List;

import t3.utils.y.async.BaseTask;

class DropIndexesCallback extends BaseTask {
    final List nodes;
    final AppController owner;

    DropIndexesCallback(AppController owner, List nodes) {
        this.owner = owner;
        this.nodes = nodes;
    }

    @Override
    public void run() {
        owner.appWindow.updateBucketNodes(nodes);
        if (hasError()) {
            owner.appWindow.showCollectionFailure(getError());
        }
    }
}

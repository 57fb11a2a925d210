package eldanex.mongodb.app;

import java.util.List;

import t3.utils.y.async.BaseTask;

class RefreshTask extends BaseTask {
    final List nodes;
    final AppController owner;

    RefreshTask(AppController eventListener, List nodes) {
        this.owner = eventListener;
        this.nodes = nodes;
    }

    /**
     * The nodes are updated even when the task failed, and only then is the error shown.
     */
    @Override
    public void run() {
        owner.appWindow.updateBucketNodes(nodes);
        if (hasError()) {
            owner.appWindow.showCollectionFailure(getError());
        }
    }
}

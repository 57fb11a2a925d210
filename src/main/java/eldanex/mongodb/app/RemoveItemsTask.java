package eldanex.mongodb.app;

import java.util.List;

import app.utils.indextree.CollectionItem2;
import t3.utils.y.async.BaseTask;

class RemoveItemsTask extends BaseTask {

    final AppController owner;
    final List<CollectionItem2> items;

    RemoveItemsTask(AppController owner, List<CollectionItem2> items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        // Items are removed even when the task failed; any error is shown only after the removal.
        for (CollectionItem2 item : items) {
            owner.appWindow.removeItem(item);
        }
        if (hasError()) {
            owner.appWindow.showError(getError());
        }
    }
}

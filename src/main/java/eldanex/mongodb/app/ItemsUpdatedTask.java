/*
 * Runs after an item update: it pushes the updated items to the window and refreshes their
 * databases, then either shows the error or selects the pending items.
 */
package eldanex.mongodb.app;

import java.util.List;

import app.utils.indextree.CollectionItem;
import app.utils.indextree.SelectableItem;
import t3.utils.y.async.BaseTask;

class ItemsUpdatedTask extends BaseTask {

    final AppController owner;
    final List<SelectableItem> items;
    final List<CollectionItem> pending;

    ItemsUpdatedTask(AppController owner, List<SelectableItem> items, List<CollectionItem> pending) {
        this.owner = owner;
        this.items = items;
        this.pending = pending;
    }

    @Override
    public void run() {
        owner.appWindow.updateItems(items);
        owner.refreshDatabases(items);
        // Updates and the database refresh happen in both cases, but `pending` is selected only on
        // success.
        if (hasError()) {
            owner.appWindow.showError(getError());
        } else {
            pending.forEach(SelectableItem::select);
        }
    }
}

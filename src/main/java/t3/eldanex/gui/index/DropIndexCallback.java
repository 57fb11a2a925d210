package t3.eldanex.gui.index;

import app.utils.indextree.CollectionTreeNode;
import t3.eldanex.gui.index2.Index;
import t3.utils.codec.task.ServerTaskCallback;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Runs after an index drop: on success the index leaves the navigator and the list, on failure
 * the error is shown and the list is read again so it shows what the server still has.
 */
class DropIndexCallback extends ServerTaskCallback {

    final IndexManagerTab owner;
    final Index index;

    DropIndexCallback(IndexManagerTab owner) {
        this.owner = owner;
        this.index = owner.selectedIndex;
    }

    @Override
    public void run() {
        if (owner.isDisposed()) {
            return;
        }
        if (hasFailed()) {
            MessageDialogs.showError(owner.getShell(), "Index drop error", failureMessage);
            owner.statusBar.setStatus("The index could not be dropped", IndexStatus.FAILED);
            owner.refreshIndexList(null);
            return;
        }
        CollectionTreeNode collection = owner.appWindow.getMongoDbApp().findCollection(owner.connection,
                owner.databaseName, owner.collectionName);
        owner.indexService.dropIndexOf(collection, index.getIndexInfo());
        owner.selectedIndex = null;
        owner.refreshIndexList(null);
        owner.statusBar.setStatus("Index " + index.getName() + " dropped", IndexStatus.SUCCESS);
    }
}

/*
 * Handles the result of a server task that hides or unhides an index, updating the owner tab to
 * match. On failure it shows the error, reloads the index list with this index selected and
 * refreshes the collection node. On success it flips the hidden flag in the navigator model, fires
 * a time-series event or reloads the list, then lays out the tab again.
 */
package t3.eldanex.gui.index;

import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.indextree.CollectionTreeNode;
import t3.eldanex.gui.index2.Index;
import t3.utils.codec.task.ServerTaskCallback;

class HideIndexCallback extends ServerTaskCallback {

    final Index index;

    final IndexManagerTab owner;

    HideIndexCallback(IndexManagerTab owner, Index index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        CollectionTreeNode targetCollection = owner.appWindow.getMongoDbApp().findCollection(this.owner.connection, this.owner.databaseName, this.owner.collectionName);

        if (hasFailed()) {
            MessageDialogs.showError(this.owner.getShell(), "Index hide error", this.failureMessage);
            owner.refreshIndexList(this.index.getName());
            owner.indexService.refreshCollectionView(targetCollection);
        }
        else {
            owner.indexService.toggleIndexHidden(targetCollection, index.getIndexInfo());
            // A time-series collection does not get a list reload here; the
            // TIMESERIES_INDEX_MODIFIED event is fired instead.
            if (null != targetCollection && (targetCollection.isTimeSeries())) {
                IndexEventHub.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
            }
            else {
                owner.refreshIndexList(this.index.getName());
            }
            owner.parentContainer.layout(true, true);
        }
    }
}

package t3.eldanex.gui.index;

import t3.eldanex.gui.index2.Index;
import t3.utils.y.async.AbstractTask;

/**
 * Background task that drops the index selected when the drop was asked for.
 */
class DropIndexTask extends AbstractTask {

    final IndexManagerTab owner;
    final Index index;

    DropIndexTask(IndexManagerTab owner) {
        this.owner = owner;
        this.index = owner.selectedIndex;
    }

    @Override
    public void execute() {
        owner.indexService.dropIndex(owner.connection, owner.databaseName, owner.collectionName, index.getName());
    }
}

package t3.eldanex.gui.index;

import t3.eldanex.gui.index2.Index;
import t3.utils.y.async.AbstractTask;

/**
 * Background task that hides the index from the query planner, or unhides it.
 */
class SetIndexHiddenTask extends AbstractTask {

    final IndexManagerTab owner;
    final Index index;
    final boolean hidden;

    SetIndexHiddenTask(IndexManagerTab owner, Index index, boolean hidden) {
        this.owner = owner;
        this.index = index;
        this.hidden = hidden;
    }

    @Override
    public void execute() {
        // The tab's connection, database and collection are read when the task runs, not when it
        // was created.
        owner.indexService.setIndexHidden(owner.connection, owner.databaseName, owner.collectionName, index.getName(),
                hidden);
    }
}

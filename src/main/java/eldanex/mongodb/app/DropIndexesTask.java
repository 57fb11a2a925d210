/*
 * Drops each selected index, in list order, through its collection's connection. The connection's
 * cached data for that collection is then invalidated, and the index is appended to
 * droppedIndexes. Any failure stops the loop, leaving earlier indexes dropped and recorded.
 */
package eldanex.mongodb.app;

import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.y.async.AbstractTask;
import t3.utils.telemetry.TelemetryLogger;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.ItemNode;

class DropIndexesTask extends AbstractTask {
    final List indexes;
    final List droppedIndexes;
    final AppController controller;

    DropIndexesTask(AppController controller, List indexes, List droppedIndexes) {
        this.controller = controller;
        this.indexes = indexes;
        this.droppedIndexes = droppedIndexes;
    }

    @Override
    public void execute() {
        for (Object o : indexes) {
            ItemNode index = (ItemNode) o;
            CollectionTreeNode collection = index.getIndexesFolder().getCollection();
            // The drop is counted in telemetry before the collection and connection checks, so it
            // is recorded even when a check throws.
            TelemetryLogger.INSTANCE.logIndexDrop();
            if (collection == null) {
                throw new IllegalStateException("Couldn't determine collection of this index");
            }
            Connection2 connection = collection.getConnection();
            if (connection == null) {
                throw new IllegalStateException("Currently not connected");
            }
            com.mongodb.client.MongoDatabase db = connection.getDatabase(collection.getDatabaseName());
            db.getCollection(collection.getName()).dropIndex(index.getIndexName());
            // Invalidation uses the index node's own database and collection names; failures are
            // reported to the callback, which only logs them.
            connection.invalidateCollection(index.getDatabaseName(), index.getCollectionName(),
                    Connection2.collectionKey(index.getDatabaseName(), index.getCollectionName()), (Throwable th) -> {
                Logger.error(th);
            });
            droppedIndexes.add(index);
        }
    }
}

/*
 * Background task that creates one index on the owner tab's collection, and can first drop an
 * existing index. Without dropExisting it refuses to go on if indexName is already listed. With
 * dropExisting it drops oldIndexName if the server still lists it. It then posts an in-progress
 * status on the UI thread, calls createIndex with the given keys and options, and lists the
 * indexes again, throwing if indexName is missing.
 */
package t3.eldanex.gui.index;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import org.bson.Document;

import t3.utils.swt.UiThread;
import t3.utils.y.async.AbstractTask;

class IndexCreateTask extends AbstractTask {

    final boolean dropExisting;
    final String oldIndexName;
    final String indexName;
    final Document keys;
    final IndexOptions options;
    final IndexManagerTab owner;

    IndexCreateTask(IndexManagerTab owner, boolean dropExisting, String oldIndexName, String indexName, Document keys, IndexOptions options) {
        this.owner = owner;
        this.dropExisting = dropExisting;
        this.oldIndexName = oldIndexName;
        this.indexName = indexName;
        this.keys = keys;
        this.options = options;
    }

    @Override
    public void execute() {

        boolean indexFound = false;
        MongoCollection<Document> mongoCollection = owner.connection.getDatabase(owner.databaseName).getCollection(owner.collectionName);

        // Duplicate check: if the server already lists an index named indexName, the task stops
        // with IndexBuildException code 100 before anything changes.
        if (!dropExisting) {
            for (Document doc : mongoCollection.listIndexes()) {
                if (null != indexName && indexName.equals(doc.getString("name"))) {
                    indexFound = true;
                    break;
                }
            }

            if (indexFound) {
                throw new IndexBuildException("The build returned no error, but the new index could not be created."
                        + "\nProbably, another index with the exact same key set already exists.", 100);
            }
        }
        else {
            // oldIndexName must be non-null in this branch. The drop runs only if the server still
            // lists that name, so an index that is already gone is skipped.
            for (Document doc : mongoCollection.listIndexes()) {
                if (oldIndexName.equals(doc.getString("name"))) {
                    mongoCollection.dropIndex(oldIndexName);
                }
            }
        }

        final boolean dropField = dropExisting;
        // The status bar is a widget, so the update is routed through UiThread.call.
        UiThread.call(() -> {
            owner.statusBar.setStatus(dropField ? "Index drop and recreation is in progress" : "Index creation is in progress", IndexStatus.IN_PROGRESS);
            return null;
        });

        mongoCollection.createIndex(keys, options);

        // indexFound is false here in both branches, because a true value in the duplicate check
        // has already thrown.
        for (Document doc : mongoCollection.listIndexes()) {
            if (null != indexName && indexName.equals(doc.getString("name"))) {
                indexFound = true;
                break;
            }
        }

        // A null indexName is never matched, so that case always ends in this exception.
        if (!indexFound) {
            throw new IllegalArgumentException("The build returned no error, but the new index was not created."
                    + "\nProbably, another index with the exact same key set already exists.");
        }
    }
}

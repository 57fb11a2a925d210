/*
 * Background task that builds an index on one collection and then checks that the index exists. If
 * dropExisting is set, it first drops any index named indexName and reports this through the
 * one-element array dropped, which it shares with whoever built the task. After createIndex it
 * lists the indexes again. If none is named newIndexName, the task throws, so a build the server
 * accepted without producing that index still ends as an error.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import org.bson.Document;

import app.utils.connman.Connection2;
import t3.utils.y.async.AbstractTask;

class CreateIndexTask extends AbstractTask {
    final Connection2 connection;
    final String databaseName;
    final String collectionName;
    final boolean dropExisting;
    final String indexName;
    /**
     * Only element 0 is used. It is set to true when an index was dropped, which lets the flag be
     * read outside the task.
     */
    final boolean[] dropped;
    final Document keys;
    final IndexOptions options;
    final String newIndexName;
    final AppController owner;

    CreateIndexTask(AppController owner, Connection2 connection, String databaseName, String collectionName, boolean dropExisting, String indexName, boolean[] dropped, Document keys, IndexOptions options, String newIndexName) {
        this.owner = owner;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.dropExisting = dropExisting;
        this.indexName = indexName;
        this.dropped = dropped;
        this.keys = keys;
        this.options = options;
        this.newIndexName = newIndexName;
    }

    @Override
    public void execute() {
        MongoCollection<Document> collection =
                connection.getDatabase(
                        databaseName).getCollection(collectionName
                );
        if (dropExisting) {
            // Drop the existing index found by its name
            for (Document index : collection.listIndexes()) {
                // This local shadows the field, so the field is reached through this.indexName.
                final String indexName = index.getString("name");
                if (this.indexName.equals(indexName)) {
                    collection.dropIndex(this.indexName);
                    dropped[0] = true;
                }
            }
        }
        // Runs whether or not anything was dropped. With dropExisting false, an existing index of
        // the same name is left in place.
        collection.createIndex(keys, options);

        // The check runs on a fresh listing. For example, if keys match an existing index stored
        // under another name, the listing lacks newIndexName and the exception below is thrown.
        boolean wasBuilt = false;
        for (Document index : collection.listIndexes()) {
            final String indexName = index.getString("name");
            if (newIndexName.equals(indexName)) {
                wasBuilt = true;
                break;
            }
        }
        if (!wasBuilt) {
            throw new IllegalArgumentException("The build returned no error, but the new index was not created.\nProbably, another index with the exact same key set already exists.");
        }
    }
}

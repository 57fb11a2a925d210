package app.utils.docsview;

import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.UpdateResult;

import org.bson.Document;

import app.utils.connman.Connection2;

/**
 * Update of one document that writes one path (a renamed or added field); the path must not be
 * empty.
 */
class PipelineUpdateOperation extends ReadOnlyGuardedOperation {

    final Connection2 connection;
    final String databaseName;
    final String collectionName;
    final Document query;
    final String path;
    final Document change;
    final boolean upsert;

    PipelineUpdateOperation(DocsViewControllerMongo owner, Connection2 connection, String databaseName, String collectionName,
                            Document query, String path, Document change, boolean upsert) {
        super(owner);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.query = query;
        this.path = path;
        this.change = change;
        this.upsert = upsert;
    }

    @Override
    public void execute() {
        // Checked before any server call, so an empty path fails the task with nothing written.
        if (path == null || path.isEmpty()) {
            throw new DocsViewException("No field path to update");
        }
        // The change is sent as given; path serves only the check above.
        UpdateResult result = owner.getCollection(connection, databaseName, collectionName)
            .updateOne(query, change, new UpdateOptions().upsert(upsert));
        // 0 when the document already held these values, or when upsert inserted a new one.
        progress = result.getModifiedCount();
        setUpdateResult(result);
    }
}

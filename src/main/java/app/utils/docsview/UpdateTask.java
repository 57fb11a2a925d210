package app.utils.docsview;

import com.mongodb.client.result.UpdateResult;

import org.bson.Document;

import app.utils.connman.Connection2;

/**
 * Runs an update typed by the user: an update document, or with usePipe an aggregation pipeline
 * given as the array "updatePipe".
 */
class UpdateTask extends ReadOnlyGuardedOperation {

    final Connection2 connection;
    final String databaseName;
    final String collectionName;
    final boolean usePipe;
    final boolean multi;
    final boolean upsert;
    final Document query;
    final Document update;

    UpdateTask(DocsViewControllerMongo owner, Connection2 connection, String databaseName, String collectionName,
               boolean usePipe, boolean multi, boolean upsert, Document query, Document update) {
        super(owner);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.usePipe = usePipe;
        this.multi = multi;
        this.upsert = upsert;
        this.query = query;
        this.update = update;
    }

    @Override
    public void execute() {
        // updateDocuments takes usePipe, upsert, multi in a different order than this constructor.
        // A failure thrown from join ends the task.
        UpdateResult result = (UpdateResult) owner
            .updateDocuments(connection, databaseName, collectionName, query, update, usePipe, upsert, multi).join();
        // This is the modified count, not the matched count. Documents that already held the new
        // values are not counted.
        progress = result.getModifiedCount();
        setUpdateResult(result);
    }
}

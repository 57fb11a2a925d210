package app.utils.docsview;

import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.result.UpdateResult;

import org.bson.Document;

import app.utils.connman.Connection2;

/**
 * Stores a whole document: replaces the document with the same _id, inserting it when no document
 * has that _id.
 */
class DocumentOperationTask extends ReadOnlyGuardedOperation {

    final Connection2 connection;
    final String databaseName;
    final String collectionName;
    final Document document;

    DocumentOperationTask(DocsViewControllerMongo owner, Connection2 connection, String databaseName, String collectionName,
                          Document document) {
        super(owner);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.document = document;
    }

    @Override
    public void execute() {
        // Without an _id there is nothing for the filter to match, so the document is refused
        // before any write.
        if (!document.containsKey("_id")) {
            throw new DocsViewException("The document has no _id");
        }
        UpdateResult result = owner.getCollection(connection, databaseName, collectionName)
            .replaceOne(new Document("_id", document.get("_id")), document, new ReplaceOptions().upsert(true));
        // This is 1 for a replaced document that changed or for an inserted one, and 0 when the
        // stored document was already equal.
        progress = result.getModifiedCount() + (result.getUpsertedId() != null ? 1 : 0);
        setUpdateResult(result);
    }
}

package app.utils.docsview;

import com.mongodb.client.result.UpdateResult;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import t3.utils.mongo.ValueEncoder;

/**
 * Copies one field of a compared document into the document with the same _id on the other side:
 * the given value, or the field's own value when none is given.
 */
class CopyFieldTask extends ReadOnlyGuardedOperation {

    final Connection2 sourceConnection;
    final String sourceDatabase;
    final String sourceCollection;
    final String idText;
    final Object id;
    final DocumentField field;
    final Connection2 targetConnection;
    final String targetDatabase;
    final String targetCollection;
    final Object value;

    CopyFieldTask(DocsViewControllerMongo owner, Connection2 sourceConnection, String sourceDatabase, String sourceCollection,
                  String idText, Object id, DocumentField field, Connection2 targetConnection, String targetDatabase,
                  String targetCollection, Object value) {
        super(owner);
        this.sourceConnection = sourceConnection;
        this.sourceDatabase = sourceDatabase;
        this.sourceCollection = sourceCollection;
        this.idText = idText;
        this.id = id;
        this.field = field;
        this.targetConnection = targetConnection;
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
        this.value = value;
    }

    @Override
    public void execute() {
        // A given value wins. A null value means the field's own value is encoded instead, so null
        // itself is never written this way.
        Object v = value != null ? value : new ValueEncoder().encodeField(field);
        UpdateResult result = owner.getCollection(targetConnection, targetDatabase, targetCollection)
            .updateOne(new Document("_id", id), new Document("$set", new Document(field.getPath(), v)));
        // Failing here keeps the task from reporting success when no document on the other side
        // has this _id.
        if (result.getMatchedCount() < 1) {
            throw new IllegalStateException("No document with _id " + idText + " on the other side");
        }
        // This is 0 when the target already held an equal value, even though the document matched.
        progress = result.getModifiedCount();
        setUpdateResult(result);
    }
}

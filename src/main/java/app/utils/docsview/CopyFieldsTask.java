package app.utils.docsview;

import com.mongodb.client.result.UpdateResult;

import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import t3.utils.mongo.ValueEncoder;

/**
 * Copies several fields of a compared document into the document with the same _id on the other
 * side, in one update. A given value replaces the value of every field.
 */
class CopyFieldsTask extends ReadOnlyGuardedOperation {

    final Connection2 sourceConnection;
    final String sourceDatabase;
    final String sourceCollection;
    final String idText;
    final Object id;
    final List fields;
    final Connection2 targetConnection;
    final String targetDatabase;
    final String targetCollection;
    final Object value;

    CopyFieldsTask(DocsViewControllerMongo owner, Connection2 sourceConnection, String sourceDatabase, String sourceCollection,
                   String idText, Object id, List fields, Connection2 targetConnection, String targetDatabase,
                   String targetCollection, Object value) {
        super(owner);
        this.sourceConnection = sourceConnection;
        this.sourceDatabase = sourceDatabase;
        this.sourceCollection = sourceCollection;
        this.idText = idText;
        this.id = id;
        this.fields = fields;
        this.targetConnection = targetConnection;
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
        this.value = value;
    }

    @Override
    public void execute() {
        ValueEncoder encoder = new ValueEncoder();
        // All paths go into one $set, so the fields change together in a single update of one
        // document.
        Document sets = new Document();
        // Fields with equal paths overwrite each other in the map; the last one is written.
        for (Object f : fields) {
            DocumentField field = (DocumentField) f;
            // A non-null value is written to every field alike. Otherwise each field's own value
            // is encoded.
            sets.put(field.getPath(), value != null ? value : encoder.encodeField(field));
        }
        UpdateResult result = owner.getCollection(targetConnection, targetDatabase, targetCollection)
            .updateOne(new Document("_id", id), new Document("$set", sets));
        // Failing here keeps the task from reporting success when no document on the other side
        // has this _id.
        if (result.getMatchedCount() < 1) {
            throw new IllegalStateException("No document with _id " + idText + " on the other side");
        }
        // At most one document is modified, so this is 0 or 1 whatever the number of fields.
        progress = result.getModifiedCount();
        setUpdateResult(result);
    }
}

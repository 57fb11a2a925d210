package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.DeleteResult;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import app.capture.ActionType;
import app.capture.CaptureBuilder;
import app.capture.CaptureContext;
import app.capture.CaptureManager;
import app.capture.CaptureResult;
import app.utils.connman.Connection2;
import app.utils.document.Document2;
import t3.utils.mongo.ValueEncoder;

/**
 * Removes what is selected in a documents view: the whole documents the filter matches, then the
 * selected fields and array elements of the other documents. The progress counts the documents
 * deleted or changed.
 */
class RemoveSelectionTask extends ReadOnlyGuardedOperation {

    final Connection2 connection;
    final String databaseName;
    final String collectionName;
    final Document filter;
    final LinkedHashMap nodesByDoc;

    RemoveSelectionTask(DocsViewControllerMongo owner, Connection2 connection, String databaseName, String collectionName,
                        Document filter, LinkedHashMap nodesByDoc) {
        super(owner);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.filter = filter;
        this.nodesByDoc = nodesByDoc;
    }

    @Override
    public void execute() {
        MongoCollection collection = owner.getCollection(connection, databaseName, collectionName);
        long done = 0;
        // With a null filter no whole documents are deleted, only the selected parts.
        if (filter != null) {
            CaptureContext ctx = new CaptureBuilder()
                .withConnection(connection)
                .withCollectionName(collectionName)
                .withDatabaseName(databaseName)
                .withActionType(ActionType.Delete)
                .withQuery(filter)
                .withReadOnly(owner.isReadOnly())
                .build();
            // join blocks this task until the capture finishes, so it is taken before the delete
            // with the same filter.
            Optional capture = (Optional) CaptureManager.capture(ctx, Optional.empty()).join();
            DeleteResult result = collection.deleteMany(filter);
            // The delete result is logged only when a capture was made.
            capture.ifPresent((Consumer<CaptureResult>) x -> CaptureManager.logDeleteResult(ctx, x, result));
            done += result.getDeletedCount();
            setDeleteResult(result);
        }
        if (nodesByDoc != null) {
            ValueEncoder encoder = new ValueEncoder();
            // Documents are visited in the map's insertion order.
            for (Map.Entry e : (Iterable<Map.Entry>) nodesByDoc.entrySet()) {
                Document2 doc = (Document2) e.getKey();
                // Each value pairs a list (first) with a map (second); removeMixedElements takes
                // them in the opposite order.
                Pair pair = (Pair) e.getValue();
                Object id = doc.encodeDocumentId(encoder);
                done += owner.removeMixedElements(collection, id, (Map) pair.getSecond(), (List) pair.getFirst(), connection);
            }
        }
        // Deleted plus changed documents; set only after both steps finish, so a failure leaves
        // progress unchanged.
        progress = done;
    }
}

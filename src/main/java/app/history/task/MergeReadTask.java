/*
 * Applies a history record's operations to the live target document with
 * DocumentConverter.applyOperations and compares the result, as the original, with the live
 * document. If the target returns no document, the filter part of the split record is used as the
 * original and the replacement stays null. The record is looked up by collection name, id and the
 * host's filter.
 */
package app.history.task;

import org.bson.Document;

import app.comparison.ComparisonConfig;
import app.comparison.ComparisonRunner;
import app.comparison.FieldFilterList;
import app.diff.model.ComparisonContext;
import t3.export.dialog.listeners.ComparedDocument;
import t3.export.dialog.listeners.DocPair;
import app.capture.CaptureId;
import app.restore.convert.DocumentConverter;
import app.restore.convert.DocumentPair;
import app.sync.model.mongo.UpdateBatch;
import app.secure.store.SecureStore;
import app.secure.store.StoreException;
import app.sync.SyncContext;
import app.utils.connman.Connection2;

public class MergeReadTask extends HistoryTask {

    public MergeReadTask(SyncContext host) {
        super(host);
    }

    @Override
    protected DocPair processItem(ComparisonContext comparisonContext, ComparisonRunner comparisonRunner) throws StoreException {
        SecureStore secureStore = host.getSource();
        CaptureId filter = host.getFilter();
        ComparisonConfig namespace = host.getNamespace();
        Connection2 connection2 = host.getConnection();
        FieldFilterList ignoredFields = namespace.getIgnoredFields();
        String collectionName = namespace.getSourceConfig().getCollectionName();
        Object objectId = comparisonContext.getSourceValue();

        // A null result is handled below and decides which way the original is built.
        Document replacement = comparisonRunner.loadDocument(objectId, namespace.getTargetConfig(), connection2);

        // A missing history record fails the item with a plain RuntimeException, even when the
        // target has the document.
        UpdateBatch record = secureStore.findRecord(collectionName, objectId.toString(), filter).orElseThrow(() -> new RuntimeException(String.format("No such document with id: %s in Collection History", objectId)));
        Document deSerialized;
        // when the target still has the document, replay the recorded operations on it
        if (replacement != null) {
            deSerialized = DocumentConverter.applyOperations(record, replacement);
        } else {
            DocumentPair documentPair = DocumentConverter.splitOperations(record);
            deSerialized = documentPair.filter;
        }
        // replacement is passed on even when null, so compare then receives a pair with no
        // replacement.
        ComparedDocument comparedDocument = new ComparedDocument(deSerialized, replacement);

        return comparisonRunner.compare(comparedDocument, comparisonContext, ignoredFields);

    }
}

/*
 * Compares a document against its stored history alone. The record for the id is read from the
 * secure store, DocumentConverter.splitOperations splits it into filter and update, and the filter
 * is compared as the original with the update as the replacement.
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

public class ByIdTask extends HistoryTask {

    public ByIdTask(SyncContext host) {
        super(host);
    }

    /**
     * Nothing is read from the target database; the comparison uses only the history record.
     */
    @Override
    protected DocPair processItem(ComparisonContext comparisonContext, ComparisonRunner comparisonRunner) throws StoreException {
        SecureStore secureStore = host.getSource();
        CaptureId filter = host.getFilter();
        ComparisonConfig config = host.getNamespace();
        FieldFilterList ignoredFields = config.getIgnoredFields();

        String collectionName = config.getSourceConfig().getCollectionName();
        Object objectId = comparisonContext.getSourceValue();

        // A missing record raises a plain RuntimeException, not StoreException. HistoryTask.run
        // catches it and passes it to host.fail.
        UpdateBatch record = secureStore.findRecord(collectionName, objectId.toString(), filter).orElseThrow(() -> new RuntimeException(String.format("No such document with id: %s in Collection History", objectId)));
        DocumentPair documentPair = DocumentConverter.splitOperations(record);
        Document serialized = documentPair.update;
        Document deSerialized = documentPair.filter;

        // Argument order matters: the first document, the filter part (deSerialized), is the
        // original, and the second, the update part (serialized), is the replacement.
        ComparedDocument comparedDocument = new ComparedDocument(deSerialized, serialized);
        return comparisonRunner.compare(comparedDocument, comparisonContext, ignoredFields);
    }
}

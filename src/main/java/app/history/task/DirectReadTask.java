/*
 * Compares the live target document with the version kept in history. The replacement is loaded
 * from the target through ComparisonRunner.loadDocument. The original is read from the secure
 * store with findRecordDefault and turned into a Document by DocumentMapper. The pair then goes to
 * ComparisonRunner.compare with the namespace's ignored fields.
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
import app.restore.convert.DocumentMapper;
import app.sync.model.sql.NamedChange;
import app.secure.store.SecureStore;
import app.secure.store.StoreException;
import app.sync.SyncContext;
import app.utils.connman.Connection2;

public class DirectReadTask extends HistoryTask {

    public DirectReadTask(SyncContext host) {
        super(host);
    }

    @Override
    protected DocPair processItem(ComparisonContext comparisonContext, ComparisonRunner comparisonRunner) throws StoreException {
        SecureStore secureStore = host.getSource();
        CaptureId filter = host.getFilter();
        ComparisonConfig config = host.getNamespace();
        FieldFilterList ignoredFields = config.getIgnoredFields();
        Connection2 connection2 = host.getConnection();
        String collectionName = config.getSourceConfig().getCollectionName();
        Object objectId = comparisonContext.getSourceValue();

        // Uses the target config and the host's connection, so live state is compared against
        // history rather than against a second history entry.
        Document replacement = comparisonRunner.loadDocument(objectId, config.getTargetConfig(), connection2);
        // Calls this class's protected loadDocument, which subclasses may override. A missing
        // record becomes a StoreException here, whereas in ByIdTask it stays a plain
        // RuntimeException.
        Document original = loadDocument(objectId.toString(), filter, collectionName, secureStore);

        ComparedDocument comparedDocument = new ComparedDocument(original, replacement);
        return comparisonRunner.compare(comparedDocument, comparisonContext, ignoredFields);
    }

    /**
     * Any failure here, including a missing record or a mapping error, comes out as a
     * StoreException.
     */
    protected Document loadDocument(String id, CaptureId filter, String table, SecureStore secureStore) throws StoreException {
        try {
            // Uses findRecordDefault and NamedChange, where the other tasks use findRecord and
            // UpdateBatch.
            NamedChange recordDefault = secureStore.findRecordDefault(table, id, filter)
                    .orElseThrow(() -> new RuntimeException(String.format("No such document with id: %s in Collection History", id)));
            return DocumentMapper.toDocument(recordDefault);
        } catch (Exception e) {
            throw new StoreException(e);
        }
    }
}

/*
 * Turns a $pop or $set on array fields into one update batch per document, using the context's
 * update document, array index params, capture id and time. convert picks the operator and hands
 * each document to buildArrayEntries, which writes one change entry per field of that operator,
 * holding only a new value at the indexed path. The index and value come from the shared params
 * rather than from the operator's own values, so every field in one operator gets the same index
 * and value.
 */
package app.change.update;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.capture.CaptureContext;
import app.capture.CaptureId;
import app.capture.IndexHolder;
import app.restore.key.DocumentKey;
import app.sync.model.mongo.ChangeEntry;
import app.sync.model.mongo.UpdateBatch;

/**
 * Converts $pop and $set update operations on array fields
 */
public class ArrayUpdateConverter extends UpdateConverter {

    public ArrayUpdateConverter(CaptureContext updateContext) {
        super(updateContext);
    }

    @Override
    public List<UpdateBatch> convert(List<Document> ids) {
        // Both lookups throw before any document is processed, so a missing update document or
        // missing array params fails the whole call rather than one document.
        Document updateDocument = updateContext.getUpdateDocument().orElseThrow(() -> new RuntimeException("Missing Update document"));
        IndexHolder arrayUpdateParams = updateContext.getArrayParams().orElseThrow(() -> new RuntimeException("Missing ArrayUpdateParams document"));
        CaptureId captureId = updateContext.getId();
        LocalDateTime time = updateContext.getTime();

        List<UpdateBatch> updates = new ArrayList<>();


        for (Document document : ids) {
            // $pop is checked first: when the update holds both $pop and $set, only $pop is
            // converted. The update document is the same for every document, so the same branch is
            // taken on each pass of the loop.
            if(updateDocument.get("$pop")!=null) {
                Document arrayUpdateOperation = (Document)updateDocument.get("$pop");
                UpdateBatch updateBatch = buildArrayEntries(captureId, time, document, arrayUpdateOperation, arrayUpdateParams);
                updates.add(updateBatch);
            }
            else if (updateDocument.get("$set") != null) {
                Document arrayUpdateOperation = (Document)updateDocument.get("$set");
                UpdateBatch updateBatch = buildArrayEntries(captureId, time, document, arrayUpdateOperation, arrayUpdateParams);
                updates.add(updateBatch);
            }
            else {
                // No batch is added here, so the result can be shorter than ids; the error is
                // logged once per document.
                Logger.error("Didn't' manage to retrieve and convert update operation");
            }

        }
        return updates;
    }


    private UpdateBatch buildArrayEntries(CaptureId captureId, LocalDateTime time, Document document, Document arrayUpdateOperation, IndexHolder arrayUpdateParams) {
        //one entry per updated array field, keyed by the field and the index from the array update params
        Set<Map.Entry<String, Object>> updatedFields = arrayUpdateOperation.entrySet();
        List<ChangeEntry> changeEntries = new ArrayList<>();
        for(Map.Entry<String,Object> updateField: updatedFields) {

            Object value = arrayUpdateParams.getValue();
            Integer index = arrayUpdateParams.getIndex();
            Object docId = document.get("_id");

            // Example: field "tags" with index 2 gives the path "tags.2".
            String field = updateField.getKey() + "." + index;
            Document newValueBson = new Document();
            newValueBson.put(field, value);
            // Only a new value is recorded; no old value is looked up from the document.
            ChangeEntry changeEntry = new ChangeEntry(docId, Optional.of(newValueBson), Optional.empty());
            changeEntries.add(changeEntry);
        }

        DocumentKey documentKey = DocumentKey.fromDocument(document);
        return new UpdateBatch(documentKey, captureId,time ,changeEntries);
    }

}

/*
 * Records $set updates as old and new value pairs per field, one batch per document. The context's
 * pipeline flag chooses where the $set fields come from: the first stage of the "updatePipe" list,
 * or the update's own $set. Each field is looked up in the document; an existing value becomes the
 * sanitized old side, and an absent one leaves the old side empty.
 */
package app.change.update;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bson.Document;

import app.capture.CaptureContext;
import app.capture.CaptureId;
import app.restore.key.DocumentKey;
import app.sync.model.mongo.ChangeEntry;
import app.sync.model.mongo.UpdateBatch;
import app.utils.FieldLookup;

/**
 * Converts update operation that set value to any key
 *
 * Example mongo commands: { "$set": { "a.b": 2} }
 *
 */
public class SetFieldConverter extends UpdateConverter {

    public SetFieldConverter(CaptureContext updateContext) {
        super(updateContext);
    }

    @Override
    public List<UpdateBatch> convert(List<Document> ids) {
        Document updateDocument = updateContext.getUpdateDocument()
                .orElseThrow(() -> new RuntimeException("Missing Update document"));

        CaptureId captureId = updateContext.getId();
        LocalDateTime time = updateContext.getTime();

        // The pipeline flag is required; its absence throws before any document is converted.
        Boolean usePipeline = updateContext.getPipelineMode()
                .orElseThrow(() -> new RuntimeException("Missing Update document"));

        List<UpdateBatch> updates = new ArrayList<>();

        for (Document document : ids) {
            // In pipeline mode only stage 0 is read, and it must be a document holding $set; later
            // stages contribute nothing.
            Document setFieldUpdateDocument = usePipeline?
                    ((Document) updateDocument.get("updatePipe", ArrayList.class)
                                .get(0)).get("$set", Document.class)
                    :updateDocument.get("$set", Document.class);
            Set<Map.Entry<String, Object>> setFields = setFieldUpdateDocument.entrySet();
            List<ChangeEntry> changeEntries = new ArrayList<>();
            for(Map.Entry<String, Object> entry: setFields) {
                String fieldName = entry.getKey();
                Object fieldValue = entry.getValue();
                Optional<Object> currentValueWrapped = FieldLookup.find(document, fieldName,false);
                Object documentId = document.get("_id");

                if(currentValueWrapped.isPresent()) {
                    Object currentValue = currentValueWrapped.get();


                    Document oldValue = new Document();
                    oldValue.put(fieldName,sanitize(currentValue));

                    Document newValue = new Document();
                    // The new value is stored as given in the update, without sanitize; only the
                    // old value passes through it.
                    newValue.put(fieldName,fieldValue);

                    changeEntries.add(new ChangeEntry(documentId,
                            Optional.of(oldValue),
                            Optional.of(newValue)));
                }
                else {
                    //missing field
                    Document newValue = new Document();
                    newValue.put(fieldName,fieldValue);

                    changeEntries.add(new ChangeEntry(documentId,
                            Optional.empty(),
                            Optional.of(newValue)));

                }
            }
            // A batch is added for every document, even if the $set document is empty.
            DocumentKey documentKey = DocumentKey.fromDocument(document);
            updates.add(new UpdateBatch(documentKey, captureId, time, changeEntries));
        }
        return updates;

    }

}

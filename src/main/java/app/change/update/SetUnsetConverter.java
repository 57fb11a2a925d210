/*
 * Converts an update holding both $set and $unset into one batch per document, with set entries
 * first and unset entries after. Set fields are recorded as new values only, without reading their
 * current values, and null set values are dropped. Unset fields are recorded as removals holding
 * their sanitized current value, and only when present in the document.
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
 * Converts update operation that set and unset fields into one batch per document
 *
 */
public class SetUnsetConverter extends UpdateConverter {

    public SetUnsetConverter(CaptureContext updateContext) {
        super(updateContext);
    }

    @Override
    public List<UpdateBatch> convert(List<Document> ids) {
        Document updateDocument = updateContext.getUpdateDocument().orElseThrow(() -> new RuntimeException("Missing Update document"));
        CaptureId captureId = updateContext.getId();
        LocalDateTime time = updateContext.getTime();

        List<UpdateBatch> updates = new ArrayList<>();

        for (Document document : ids) {
            List<ChangeEntry> changeEntries = new ArrayList<>();

            //handle $set - record new values of fields that are set to non-null values
            Set<Map.Entry<String, Object>> setFields = updateDocument.get("$set", Document.class).entrySet();
            for(Map.Entry<String, Object> entry: setFields) {
                String fieldName = entry.getKey();
                Object fieldValue = entry.getValue();
                Object documentId = document.get("_id");

                // Example: {"$set": {"a": null, "b": 2}} records only {b: 2}; field a gets no
                // entry at all.
                if(fieldValue==null) continue;

                Document newValue = new Document();
                newValue.put(fieldName,fieldValue);

                changeEntries.add(new ChangeEntry(documentId,
                                Optional.empty(),
                                Optional.of(newValue)));
            }

            //generate change entries for fields that are unset
            Set<Map.Entry<String, Object>> unsetFields = updateDocument.get("$unset", Document.class).entrySet();

            for(Map.Entry<String, Object> entry: unsetFields) {
                String fieldName = entry.getKey();
                Object documentId = document.get("_id");

                // The lookup reads the document as given, which supplies the value recorded as
                // removed.
                Optional<Object> currentFieldValue = FieldLookup.find(document, fieldName,false);

                //only fields present in the document are recorded
                if(currentFieldValue.isPresent()) {
                    Document oldValue = new Document();
                    oldValue.put(fieldName, sanitize(currentFieldValue.get()));

                    changeEntries.add(new ChangeEntry(documentId,
                                    Optional.of(oldValue),
                                    Optional.empty()));

                }
            }

            // A batch is added even when it holds no entries, e.g. all set values null and no
            // unset field present.
            DocumentKey documentKey = DocumentKey.fromDocument(document);
            updates.add(new UpdateBatch(documentKey, captureId, time, changeEntries));
        }
        return updates;
    }

}

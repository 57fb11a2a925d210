/*
 * Records $rename updates as a removal of the source field plus a write to the target field, one
 * batch per document that gains any entry. Both lookups read the document as it was before the
 * rename, so an existing target value can be recorded as the old side of its write. Every recorded
 * value passes through sanitize, which turns masked values into null.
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
 * Converts update operation that removes and adds field
 *
 * Example mongo commands: { "$rename" : { "a.b" : "e.f", "a" : "b" } }
 *
 */
public class RenameConverter extends UpdateConverter {

    public RenameConverter(CaptureContext updateContext) {
        super(updateContext);
    }

    @Override
    public List<UpdateBatch> convert(List<Document> ids) {
        Document updateDocument = updateContext.getUpdateDocument()
                .orElseThrow(() -> new RuntimeException("Missing Update document"));

        CaptureId captureId = updateContext.getId();
        LocalDateTime time = updateContext.getTime();
        List<UpdateBatch> updates = new ArrayList<>();

        for (Document document : ids) {
            // Each target is cast to String, so a non-string value throws ClassCastException.
            Set<Map.Entry<String, Object>> pushedFields = updateDocument.get("$rename", Document.class).entrySet();

            List<ChangeEntry> changeEntries = new ArrayList<>();
            for(Map.Entry<String, Object> entry: pushedFields) {
                String fromField = entry.getKey();
                String toField = (String) entry.getValue();

                Object documentId = document.get("_id");

                //lookup of a possibly nested field path
                Optional<Object> currentFieldValue = FieldLookup.find(document, fromField,false);
                // A source field absent from the document produces no entries at all, not even for
                // the target.
                if(currentFieldValue.isPresent()) {
                    //remove change entry
                    Document oldValue = new Document();
                    oldValue.put(fromField, sanitize(currentFieldValue.get()));

                    changeEntries.add(new ChangeEntry(documentId,
                            Optional.of(oldValue),
                            Optional.empty()));

                    //add change entry
                    Optional<Object> targetFieldValue = FieldLookup.find(document, toField,false);
                    // Example: {"$rename": {"a": "b"}} on {a: 1, b: 2} gives a removal {a: 1}
                    // followed by old {b: 2} and new {b: 1}.
                    if(targetFieldValue.isPresent()) {
                        //add on existing field
                        Document oldValue2 = new Document();
                        oldValue2.put(toField, sanitize(targetFieldValue.get()));
                        Document newValue = new Document();
                        // The new value is the sanitized source value, matching its recorded old value.
                        newValue.put(toField, sanitize(currentFieldValue.get()));

                        changeEntries.add(new ChangeEntry(documentId,
                                Optional.of(oldValue2),
                                Optional.of(newValue)));
                    }
                    else {
                        //add on missing field
                        Document newValue = new Document();
                        // With no existing target only the new value is recorded, e.g. {b: 1}.
                        newValue.put(toField, sanitize(currentFieldValue.get()));

                        changeEntries.add(new ChangeEntry(documentId,
                                Optional.empty(),
                                Optional.of(newValue)));
                    }
                }
            }
            // Documents where no source field was found are left out, so the result can be shorter
            // than ids.
            if(!changeEntries.isEmpty()) {
                DocumentKey documentKey = DocumentKey.fromDocument(document);
                updates.add(new UpdateBatch(documentKey, captureId, time, changeEntries));
            }
        }
        return updates;
    }

}

/*
 * Records $unset updates as removals carrying each field's sanitized current value, one batch per
 * document that has at least one such field. Only the keys of the $unset document are read; its
 * values, such as the empty strings in the example, are never used.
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
 * Converts update operation that removes fields
 *
 * Example mongo commands: { "$unset": { "quantity": "", "instock": "" } }
 *
 */
public class UnsetConverter extends UpdateConverter {

    public UnsetConverter(CaptureContext updateContext) {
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
            // A missing $unset makes entrySet throw NullPointerException.
            Set<Map.Entry<String, Object>> pushedFields = updateDocument.get("$unset", Document.class).entrySet();

            List<ChangeEntry> changeEntries = new ArrayList<>();
            for(Map.Entry<String, Object> entry: pushedFields) {
                String fieldName = entry.getKey();

                Optional<Object> currentFieldValue = FieldLookup.find(document, fieldName,false);
                // Fields absent from the document are skipped, since there is no old value to
                // record.
                if(currentFieldValue.isPresent()) {
                    Document oldValue = new Document();
                    oldValue.put(fieldName,sanitize(currentFieldValue.get()));
                    changeEntries.add(new ChangeEntry(document.get("_id"),
                            Optional.of(oldValue),
                            Optional.empty()));


                }
            }
            // Documents with nothing to remove yield no batch, so the result may hold fewer
            // batches than ids.
            if(!changeEntries.isEmpty()) {
                DocumentKey documentKey = DocumentKey.fromDocument(document);
                updates.add(new UpdateBatch(documentKey, captureId, time, changeEntries));
            }
        }
        return updates;

    }
}

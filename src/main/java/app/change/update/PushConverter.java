/*
 * Records $push updates as new values at the array slots the push fills or shifts, one batch per
 * document. For each pushed field, pushedValues expands a $each list or wraps a single value, and
 * pushPosition resolves $position against the current array length. When the field exists, every
 * slot from the insert position to the new end is written; when it is absent, the whole pushed
 * list is recorded under the field name.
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
 * Converts update operation that push values into arrays
 *
 * Example mongo commands: { "$push": {"a.b":1,"b.b":2}}
 */
public class PushConverter extends UpdateConverter {

    public PushConverter(CaptureContext updateContext) {
        super(updateContext);
    }

    @Override
    public List<UpdateBatch> convert(List<Document> ids) {
        Document updateDocument = updateContext.getUpdateDocument().orElseThrow(() -> new RuntimeException("Missing Update document"));
        CaptureId captureId = updateContext.getId();
        LocalDateTime time = updateContext.getTime();

        List<UpdateBatch> updates = new ArrayList<>();

        for (Document document : ids) {
            // The $push document is read again for each document; a missing $push makes entrySet
            // throw NullPointerException.
            Set<Map.Entry<String, Object>> pushedFields = updateDocument.get("$push", Document.class).entrySet();
            List<ChangeEntry> changeEntries=new ArrayList<>();
            for(Map.Entry<String, Object> entry: pushedFields) {
                String prefixFieldName = entry.getKey();
                Object fieldValue = entry.getValue();
                Object documentId = document.get("_id");
                // Fields that are absent from the document are recorded as a new array holding
                // the pushed values.
                Optional<Object> currentArrayValueWrapped = FieldLookup.find(document,prefixFieldName,false);
                List<Object> pushedValues = pushedValues(fieldValue);
                if(currentArrayValueWrapped.isPresent()){
                    // The current value is copied before insertion so the source document is not
                    // modified; a non-list value fails this cast with ClassCastException.
                    List<Object> currentArrayValue = new ArrayList<>((List<Object>)currentArrayValueWrapped.get());

                    // The pushed values land at the push position, by default the current size.
                    // Example: an array of 3 items gives the path "a.b.3". The document must
                    // therefore hold the array as it was before the push.
                    int position = pushPosition(fieldValue, currentArrayValue.size());
                    currentArrayValue.addAll(position, pushedValues);

                    Document newValue = new Document();
                    // Later items shift up, so each slot from position to the end gets an entry.
                    // Example: [x, y, z] with w pushed at position 1 gives {"a.1": w, "a.2": y,
                    // "a.3": z}.
                    for (int i = position; i < currentArrayValue.size(); i++) {
                        newValue.put(prefixFieldName + "." + i, sanitize(currentArrayValue.get(i)));
                    }

                    changeEntries.add(new ChangeEntry(documentId,
                            Optional.empty(),
                            Optional.of(newValue)));
                } else {
                    // No old value is recorded, and $position has no effect in this case.
                    changeEntries.add(new ChangeEntry(documentId,
                            Optional.empty(),
                            Optional.of(new Document(prefixFieldName, pushedValues))));
                }
            }

            DocumentKey documentKey = DocumentKey.fromDocument(document);
            updates.add(new UpdateBatch(documentKey, captureId, time, changeEntries));
        }
        return updates;

    }

    /**
     * A document with $each yields a copy of that list; any other value, including a document
     * without $each, is pushed as one item. Example: {"$each": [1, 2]} gives [1, 2], while 7 gives
     * [7].
     */
    @SuppressWarnings("unchecked")
    private static List<Object> pushedValues(Object fieldValue) {
        if (fieldValue instanceof Document && ((Document) fieldValue).containsKey("$each")) {
            return new ArrayList<>((List<Object>) ((Document) fieldValue).get("$each"));
        }
        List<Object> values = new ArrayList<>();
        values.add(fieldValue);
        return values;
    }

    /**
     * Negative positions count from the end and stop at 0; larger ones stop at the array size.
     * Example with size 3: -1 gives 2, -5 gives 0, 10 gives 3. A missing or non-numeric $position
     * gives the size, which appends.
     */
    private static int pushPosition(Object fieldValue, int size) {
        if (fieldValue instanceof Document && ((Document) fieldValue).get("$position") instanceof Number) {
            int position = ((Number) ((Document) fieldValue).get("$position")).intValue();
            return position < 0 ? Math.max(0, size + position) : Math.min(position, size);
        }
        return size;
    }
}

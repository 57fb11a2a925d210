/*
 * Batch of document changes for one collection key and capture action, with a total length fixed
 * when the batch is built. toJson writes the entries to shell-mode JSON and parse reads them back
 * as entries. getData throws, so the changes are reached through getChanges.
 */
package app.sync.model.mongo;

import com.mongodb.MongoClientSettings;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import app.capture.CaptureId;
import app.history.cursor.StoreException;
import app.restore.key.DocumentKey;
import app.sync.model.ChangeType;
import app.sync.model.SyncChange;

public class UpdateBatch implements SyncChange {
    private final CaptureId action;
    private final DocumentKey collection;
    private final LocalDateTime timestamp;
    private final long totalLength;
    private final List<ChangeEntry> changes;

    // Reads back a JSON document whose every top-level value holds one change's _id, before and after.
    public static List<ChangeEntry> parse(String change) {
        // The key names are ignored, so entries come back in the document's entry order, which for
        // toJson output is change1, change2, and so on.
        List<ChangeEntry> result = new ArrayList<>();
        Document document = Document.parse(change);
        Iterator<Map.Entry<String, Object>> it = document.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> value = it.next();
            // Every top-level value must be a nested document, or this cast throws
            // ClassCastException.
            Document doc = (Document) value.getValue();
            ChangeEntry entry = new ChangeEntry();
            // When a key is absent, setBefore is skipped and the image stays Optional.empty().
            if (doc.containsKey("before")) {
                entry.setBefore(Optional.of((Document) doc.get("before")));
            }
            if (doc.containsKey("after")) {
                entry.setAfter(Optional.of((Document) doc.get("after")));
            }
            // A missing _id gives a null id, which getByteSize would then fail on.
            entry.setId(doc.get("_id"));
            result.add(entry);
        }
        return result;
    }

    // Writes the changes as "change1", "change2", ... in shell-mode JSON.
    public static String toJson(List<ChangeEntry> changes) {
        Document document = new Document();
        // Numbering starts at 1 and follows list order, so a list of three entries gives keys
        // change1, change2 and change3; an empty list gives "{}".
        int k = 1;
        for (ChangeEntry change : changes) {
            Document changeJson = new Document("_id", change.getId());
            // Absent images are left out, so parse restores them as empty.
            if (change.getBefore().isPresent()) {
                changeJson.put("before", change.getBefore().get());
            }
            if (change.getAfter().isPresent()) {
                changeJson.put("after", change.getAfter().get());
            }
            document.put("change" + k, changeJson);
            k++;
        }

        // The Document codec built on the default registry encodes the nested values, such as
        // ObjectIds, in the JSON output.
        CodecRegistry codecRegistry = MongoClientSettings.getDefaultCodecRegistry();

        DocumentCodec codec = new DocumentCodec(codecRegistry, new BsonTypeClassMap());

        return document.toJson(JsonWriterSettings.builder()
                        .outputMode(JsonMode.SHELL).build(),
                codec);
    }

    public UpdateBatch(DocumentKey collection, CaptureId action, LocalDateTime timestamp, List<ChangeEntry> changes){
        this.collection = collection;
        this.action = action;
        this.timestamp = timestamp;
        this.changes = changes;
        // Sums each entry's getByteSize starting from 0L, so an empty list gives 0; the list is
        // kept by reference, and later edits to it do not change the total.
        this.totalLength = changes.stream().map(change -> change.getByteSize()).reduce(0L, Long::sum);
    }

    public List<ChangeEntry> getChanges(){
        return this.changes;
    }
    public DocumentKey getCollection(){
        return this.collection;
    }
    public CaptureId getAction() {
        return action;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    @Override
    public long getDataLength() {
        return this.totalLength;
    }

    @Override
    public ChangeType getChangeType() {
        return ChangeType.Update;
    }

    @Override
    public byte[] getData() {
        // Every call throws StoreException; the changes themselves come from getChanges.
        throw new StoreException();
    }

}

package app.restore.convert;

import com.mongodb.MongoClientSettings;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.pmw.tinylog.Logger;

import app.restore.key.DocumentKey;
import app.sync.model.mongo.ChangeEntry;
import app.sync.model.mongo.UpdateBatch;
import app.utils.FieldLookup;

/**
 * Turns captured change batches into documents that can be written back to MongoDB.
 */
public class DocumentConverter {


    /**
     * Reverts the change entries of the UpdateBatch in order on a copy of the given
     * Document and returns that copy; the original is not modified.
     */
    public static Document applyOperations(UpdateBatch changes, Document original) {
        // The codec is built from the driver's default registry so every BSON type the driver
        // knows can be written to JSON.
        CodecRegistry codecRegistry = MongoClientSettings.getDefaultCodecRegistry();
        DocumentCodec codec = new DocumentCodec(
                codecRegistry,
                new BsonTypeClassMap()
        );
        // Copy the document through a JSON round trip
        Document updated = Document.parse(
                original.toJson(
                        JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build(),
                        codec
                )
        );

        // Apply changes
        for (ChangeEntry change : changes.getChanges()) {
            // If 'before' exists, write its value back
            Optional<Document> before = change.getBefore();
            // A 'before' value wins over 'after': the entry is an overwrite, so the old value is
            // written back and 'after' is ignored.
            if (before.isPresent()) {
                setAtPath(updated, before.get()); // restore old value
                continue;
            }

            // Otherwise, if 'after' exists, clear that field
            Optional<Document> after = change.getAfter();
            if (after.isPresent()) {
                // With no 'before' the field did not exist before the change, so undoing it means
                // removing the field named by 'after'.
                FieldLookup.clearField(updated, firstKey(after.get()));
            }
        }

        return updated;
    }

    /**
     * Both documents start with the key as _id; later entries with the same last path segment
     * overwrite earlier ones.
     */
    public static DocumentPair splitOperations(UpdateBatch updateBatch) {
        DocumentKey key = updateBatch.getCollection();
        Document filter = new Document("_id", key.getValue());
        Document update = new Document("_id", key.getValue());

        for (ChangeEntry change : updateBatch.getChanges()) {
            change.getBefore().ifPresent(before -> mergeInto(filter, before));
            change.getAfter().ifPresent(after -> mergeInto(update, after));
        }

        return new DocumentPair(filter, update);
    }


    // Helpers
    private static void mergeInto(Document target, Document source) {
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            if ("_id".equals(entry.getKey())) continue;
            // Only the last path segment is kept, so "a.b.c" lands as top-level "c" and nesting is
            // flattened.
            target.put(lastSegment(entry.getKey()), entry.getValue());
        }
    }

    /**
     * For "a.b.c" this returns "c"; a path without dots comes back unchanged.
     */
    private static String lastSegment(String path) {
        String[] parts = path.split("\\.");
        return parts[parts.length - 1];
    }

    // Extracts the first key other than _id from a BSON Document.
    private static String firstKey(Document doc) {
        for (String key : doc.keySet()) {
            if ("_id".equals(key)) {
                continue;
            }
            return key;
        }
        return null;
    }

    // Extracts the value of the first key other than _id from a BSON Document.
    private static Object firstValue(Document doc) {
        for (Map.Entry<String, Object> s : doc.entrySet()) {
            if (!"_id".equals(s.getKey())) {
                return s.getValue();
            }
        }
        return null;
    }

    /**
     * Sets the field at the dotted path given by the first key of before (other than _id)
     * to the value stored under that key.
     */
    private static void setAtPath(Document doc, Document before) {
        String fullPath = firstKey(before);
        String[] parts = fullPath.split("\\.");
        String fieldName = parts[parts.length - 1];
        // Traverse to parent container
        Object current = doc;
        Object last = null;
        int pos = 0;
        for (String part : parts) {
            last = current;
            pos++;
            // A Document without the key gets an empty Document for an intermediate part, so the
            // later parts are placed at the right nesting level.
            if (current instanceof Document && ((Document) current).containsKey(part)) {
                current = ((Document) current).get(part);
            } else if (current instanceof Document && pos < parts.length) {
                Document child = new Document();
                ((Document) current).put(part, child);
                current = child;
            } else if (current instanceof List<?>) {
                List<?> list = (List<?>) current;
                try {
                    int index = Integer.parseInt(part);
                    if (index >= list.size()) {
                        if (pos == parts.length) {
                            // An index past the end stops the walk; the value is then appended to
                            // that list below.
                            break;
                        }
                        Document element = new Document();
                        ((List<Object>) list).add(element);
                        current = element;
                        continue;
                    }
                    current = list.get(index);
                } catch (NumberFormatException e) {
                    // cannot navigate further
                    Logger.error(e);
                    return;
                }
            }
        }

        Object value = firstValue(before);

        if(last instanceof Document) {
            Document parent = (Document) last;
            if (!parent.containsKey(fieldName)) {
                parent.put(fieldName, value);
            } else {
                parent.replace(fieldName, value);
            }
        } else if(last instanceof List<?>) {
            List<Object> parent = (List<Object>) last;
            // Throws NumberFormatException when the final part is not numeric while the parent is
            // a list.
            int idx = Integer.parseInt(fieldName);
            if(idx >= parent.size()) {
                // Any index at or beyond size appends, so index 7 on a 3-element list becomes
                // position 3.
                parent.add(value);
            } else {
                parent.set(idx, value);
            }
        }
    }
}

package t3.eldanex.gui.sqlmapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.FindIterable;

import app.utils.NamedThread;
import app.utils.SchemaAnalyzer;
import app.utils.connman.Connection2;
import app.utils.document.Document2;
import t3.utils.codec.DocumentConverter;
import t3.utils.pylo.cache.PyloField;
import t3.utils.sqlexport.fieldtypes.IdObjectSchema;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.sqlexport.fieldtypes.ObjectSchema;

/**
 * Samples the documents of a unit's collection for its mapping editor, read as the export reads
 * them: with an incremental (PYLO) field, in its order and after the last exported value.
 */
class MappingTaskRunner {

    private static final int SAMPLE_SIZE = 50;

    final TableEditor owner;

    MappingTaskRunner(TableEditor owner) {
        this.owner = owner;
    }

    /** Up to 50 documents; none without a connection. */
    List loadDocuments(Connection2 connection, String database, String collection, String pyloId, PyloField pyloField) {
        // Without a connection or full namespace no query is made, and the result is an empty
        // list, not null.
        if (connection == null || database == null || collection == null) {
            return Collections.emptyList();
        }
        return sample(connection, database, collection, SAMPLE_SIZE, pyloId, pyloField);
    }

    /**
     * Samples up to the given number of documents on another thread, then hands the callback
     * their schema (the root of a mapping) and the documents.
     */
    void loadDocumentsAsync(Connection2 connection, String database, String collection, int size,
            BiConsumer<MappingContext, List> callback, String pyloId, PyloField pyloField) {
        // The callback runs on this sampling thread, not the UI thread, so a callback that touches
        // widgets must switch threads itself.
        new NamedThread(() -> {
            try {
                List<Document2> documents = sample(connection, database, collection, size, pyloId, pyloField);
                MappingContext sampled = SchemaAnalyzer.analyze(collection, documents, true, false, false);
                // The first sampled type is cast to an object schema. If that cast fails, it is
                // logged like any other runtime exception.
                callback.accept(new MappingContext(null, collection, new IdObjectSchema((ObjectSchema) sampled.getFirstType())), documents);
            } catch (RuntimeException e) {
                Logger.error(e, "Could not sample {}.{}", database, collection);
            }
        }, "Migration To SQL: Sample Documents").start();
    }

    private List<Document2> sample(Connection2 connection, String database, String collection, int size, String pyloId, PyloField pyloField) {
        Document filter = new Document();
        Document sort = new Document();
        // Without an incremental field there is no filter and no sort, so the collection's natural
        // order picks the documents.
        if (pyloId != null && !pyloId.isEmpty()) {
            // The filter needs the field to match pyloId and to hold a last value. Otherwise all
            // documents are read, still sorted.
            if (pyloField != null && pyloId.equals(pyloField.getFieldName()) && pyloField.getFieldValue() != null) {
                // For example, field "seq" with last value 42 gives { "seq": { $gt: 42 } }.
                filter = Document.parse("{ \"" + pyloId.replace("\"", "\\\"") + "\": { $gt: " + pyloField.getFieldValue() + " } }");
            }
            // The ascending sort returns the documents right after the last exported value first,
            // as the export reads them.
            sort.append(pyloId, 1);
        }
        // In MongoDB a limit of 0 means no limit, so a size of 0 would read the whole result.
        FindIterable<Document> found = connection.getDatabase(database).getCollection(collection).find(filter).sort(sort).limit(size);
        List<Document2> documents = new ArrayList<>();
        for (Document document : found) {
            documents.add(DocumentConverter.toStrictObject(document));
        }
        return documents;
    }
}

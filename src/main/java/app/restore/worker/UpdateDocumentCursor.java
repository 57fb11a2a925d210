/*
 * Builds restore documents for updated records. Each fetch of stored UpdateBatch entries is looked
 * up by _id in the live collection, and every document found gets its changes reverted through
 * DocumentConverter. A batch whose document is no longer in the collection yields only its filter,
 * the _id plus its before values. init opens both the stored scan and the MongoDB collection, so
 * it must come before the other calls.
 */
package app.restore.worker;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import app.capture.CaptureId;
import app.restore.key.DocumentKey;
import app.restore.convert.DocumentConverter;
import app.restore.convert.DocumentPair;
import app.history.cursor.DocumentCursor;
import app.sync.model.mongo.UpdateBatch;
import app.secure.store.CryptoException;
import app.secure.store.SecureStore;
import app.secure.store.StoreException;
import app.utils.connman.Connection2;

public class UpdateDocumentCursor implements BatchCursor {

    private DocumentCursor cursor;
    private final SecureStore queryBuilder;
    private final Connection2 connection;
    private final String database;
    private final String collection;
    private final CaptureId settings;
    private MongoCollection<Document> mongoCollection;


    public UpdateDocumentCursor(SecureStore queryBuilder, Connection2 connection, String database, String collection, CaptureId settings) {
        this.queryBuilder = queryBuilder;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.settings = settings;
    }

    @Override
    public void init() throws StoreException {
        this.cursor = queryBuilder.scanAll(this.collection, this.settings);
        mongoCollection = connection
                .getDatabase(database)
                .getCollection(collection);
    }

    @Override
    public boolean hasNext() throws SQLException {
        return this.cursor.hasNext();
    }

    @Override
    public List<Document> nextBatch(final int documentLimit) throws SQLException, CryptoException {
        List<Document> result = new ArrayList<>();
        // Every fetched entry is added and the size is checked only between fetches, so a batch
        // can pass documentLimit.
        while (cursor.hasNext() && result.size() < documentLimit) {
            List<UpdateBatch> batches = cursor.fetch(documentLimit);
            List<Object> keys = new ArrayList<>();
            Map<DocumentKey, UpdateBatch> map = new HashMap<>();
            for(UpdateBatch batch : batches) {
                DocumentKey key = batch.getCollection();
                keys.add(key.getValue());
                // Under DocumentKey's string equality, a queried _id finds its batch whenever the
                // two print the same; a repeated key keeps only the last batch.
                map.put(key, batch);
            }

            // One $in query per fetch loads every current document for the fetched ids at once.
            Document filterList = new Document("_id", new Document("$in", keys));
            // This local MongoCursor shadows the stored-change cursor field for the rest of the
            // loop body.
            MongoCursor<Document> cursor = mongoCollection
                    .find(filterList)
                    .cursor();
            while (cursor.hasNext()) {
                Document document = cursor.next();
                // remove takes each matched batch out of the map, so afterwards it holds only ids
                // with no live document.
                result.add(DocumentConverter.applyOperations(map.remove(DocumentKey.fromDocument(document)), document));
            }

            for(UpdateBatch batch : map.values()) {
               // Only the filter half is used: _id plus the before values merged by their last
               // path segment.
               DocumentPair pair = DocumentConverter.splitOperations(batch);
               result.add(pair.filter);
            }
        }

        return result;
    }

    @Override
    public void close() throws Exception {
        this.cursor.close();
    }
}

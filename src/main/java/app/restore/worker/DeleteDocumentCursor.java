/*
 * Streams stored change rows for one collection out of a SecureStore and turns each row into a
 * BSON Document; RestoreJob uses it for deleted records. The row stream only exists after init,
 * and hasNext, nextBatch and close all read it, so init must run first.
 */
package app.restore.worker;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.capture.CaptureId;
import app.restore.convert.DocumentMapper;
import app.history.cursor.RowCursor;
import app.sync.model.sql.NamedChange;
import app.secure.store.CryptoException;
import app.secure.store.SecureStore;
import app.secure.store.StoreException;

public class DeleteDocumentCursor implements BatchCursor {

    private RowCursor cursor;
    private final SecureStore queryBuilder;
    private final String collection;
    private final CaptureId settings;


    public DeleteDocumentCursor(SecureStore queryBuilder, String collection, CaptureId settings) {
        this.queryBuilder = queryBuilder;
        this.collection = collection;
        this.settings = settings;
    }

    @Override
    public void init() throws StoreException {
        this.cursor = queryBuilder.openStream(this.collection, this.settings);
    }

    @Override
    public boolean hasNext() throws SQLException {
        return this.cursor.hasNext();
    }

    @Override
    public List<Document> nextBatch(final int documentLimit) throws SQLException, CryptoException {
        List<Document> result = new ArrayList<>();
        // The size is checked only between fetches and every returned row is added, so with a
        // limit of 1000, fetches returning 400 and then 1000 rows give a batch of 1400.
        while (cursor.hasNext() && result.size() < documentLimit) {
            List<NamedChange> changes = cursor.fetch(documentLimit);
            for (NamedChange change : changes) {
                result.add(DocumentMapper.toDocument(change));
            }
        }

        return result;
    }

    @Override
    public void close() throws SQLException {
        this.cursor.close();
    }
}

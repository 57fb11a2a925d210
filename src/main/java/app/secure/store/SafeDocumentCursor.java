package app.secure.store;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.history.cursor.DocumentCursor;
import app.history.cursor.SafeCursor;
import app.sync.model.mongo.BinaryChange;
import app.sync.model.mongo.UpdateBatch;

/**
 * Document cursor over stored updates that decrypts each row into an UpdateBatch; closing it also
 * releases the store connection that scan bound to the thread.
 */
class SafeDocumentCursor implements DocumentCursor {

    private final SecureStore store;
    private final SafeCursor rows;

    SafeDocumentCursor(SecureStore store, SafeCursor rows) {
        this.store = store;
        this.rows = rows;
    }

    @Override
    public boolean hasNext() throws SQLException {
        return rows.hasNext();
    }

    @Override
    public List<UpdateBatch> fetch(int n) throws SQLException, CryptoException {
        List<UpdateBatch> result = new ArrayList<>();
        for (Object row : rows.fetch(n)) {
            // Each row must be a BinaryChange. A CryptoException on any row ends the call without
            // returning the rows already decoded.
            result.add(store.decodeRow((BinaryChange) row));
        }
        return result;
    }

    @Override
    public void close() throws SQLException {
        try {
            rows.close();
        } finally {
            // Committed in finally, so the thread-bound store connection is released even if
            // closing the rows throws.
            store.connection.commitTransaction();
        }
    }
}

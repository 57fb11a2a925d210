package app.secure.store;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.history.cursor.ResultCursor;
import app.history.cursor.RowCursor;
import app.sync.model.sql.DeleteChange;
import app.sync.model.sql.NamedChange;

/**
 * Row cursor over stored deleted documents that decrypts each row; closing it also releases the
 * store connection that openStream bound to the thread.
 */
class SafeCursor implements RowCursor {

    private final SecureStore store;
    private final ResultCursor rows;

    SafeCursor(SecureStore store, ResultCursor rows) {
        this.store = store;
        this.rows = rows;
    }

    @Override
    public boolean hasNext() throws SQLException {
        return rows.hasNext();
    }

    @Override
    public List<NamedChange> fetch(int n) throws SQLException, CryptoException {
        List<NamedChange> result = new ArrayList<>();
        for (Object row : rows.fetch(n)) {
            // Each row must be a DeleteChange. A CryptoException on any row ends the call, and
            // none of that batch is returned.
            result.add(store.decodeEntry((DeleteChange) row));
        }
        return result;
    }

    @Override
    public void close() throws SQLException {
        try {
            rows.close();
        } finally {
            // Committed in finally, so the connection is released even when closing the rows
            // throws.
            store.connection.commitTransaction();
        }
    }
}

/*
 * Declares a closeable cursor: hasNext reports whether more items remain, and fetch(n) returns a
 * raw List and may throw CryptoException.
 */
package app.history.cursor;

import java.sql.SQLException;
import java.util.List;

import app.secure.store.CryptoException;

public interface DocumentCursor extends AutoCloseable {

    @Override
    void close() throws SQLException;

    boolean hasNext() throws SQLException;

    List fetch(int n) throws SQLException, CryptoException;
}

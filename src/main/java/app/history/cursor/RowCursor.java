/*
 * Declares a closeable cursor with hasNext and fetch(n), which returns a raw List and may throw
 * SQLException or CryptoException.
 */
package app.history.cursor;

import java.sql.SQLException;
import java.util.List;

import app.secure.store.CryptoException;

public interface RowCursor extends AutoCloseable {
    @Override
    void close() throws SQLException;

    boolean hasNext() throws SQLException;

    List fetch(int n) throws SQLException, CryptoException;
}

/*
 * Declares a cursor: close narrowed to SQLException, hasNext, and fetch(n) returning a raw List
 * that may throw CryptoException.
 */
package app.history.cursor;

import java.sql.SQLException;
import java.util.List;

import app.secure.store.CryptoException;

public interface SafeCursor extends AutoCloseable {
    @Override
    void close() throws SQLException;
    boolean hasNext() throws SQLException;
    List fetch(int n) throws SQLException, CryptoException;
}

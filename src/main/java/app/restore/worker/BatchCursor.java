/*
 * Defines how restore documents are streamed: init opens the source, then hasNext and nextBatch
 * are called repeatedly until drained, and close releases it.
 */
package app.restore.worker;

import java.sql.SQLException;
import java.util.List;

import org.bson.Document;

import app.secure.store.CryptoException;
import app.secure.store.StoreException;

public interface BatchCursor extends AutoCloseable {

    void init() throws StoreException;

    boolean hasNext() throws SQLException;

    List<Document> nextBatch(int documentLimit) throws SQLException, CryptoException;

    @Override
    void close() throws Exception;
}

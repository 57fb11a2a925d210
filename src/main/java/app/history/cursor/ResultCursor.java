/*
 * Declares a closeable cursor whose hasNext and fetch(n) throw only SQLException; fetch returns a
 * raw List.
 */
package app.history.cursor;

import java.sql.SQLException;
import java.util.List;

public interface ResultCursor extends AutoCloseable {

    @Override
    void close() throws SQLException;
    boolean hasNext() throws SQLException;
    List fetch(int n) throws SQLException;
}

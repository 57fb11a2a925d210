/*
 * Wraps a result cursor as an iterator and stream of Document2 rows. Each call to next maps the
 * cursor's current row through a new RowToDocumentMapper using the stored options and column list.
 * Rows reported as omitted come back as null and rows reported as empty come back as an empty
 * document, while other document errors become unchecked exceptions. Closing the iterator, or a
 * stream obtained from stream, closes the cursor.
 */
package app.veltavio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.pmw.tinylog.Logger;

import t3.veltavio.jdbc.ResultCursor;
import t3.veltavio.connection.SqlConnection;
import app.utils.document.Document2;
import t3.utils.export.sql.DocumentException;
import t3.utils.export.sql.EmptyDocumentException;
import t3.utils.export.sql.OmitDocumentException;

public class QueryResultIterator implements AutoCloseable, Iterator<Document2> {
    private final SqlConnection connection;
    private final ResultCursor cursor;
    private final RowMappingOptions errorHandler;
    /**
     * A copy of the caller's list, so later changes to it do not affect rows still being mapped.
     */
    private final List columns;

    public QueryResultIterator(SqlConnection connection,
                               ResultCursor cursor, RowMappingOptions errorHandler, List columns) {
        this.connection = connection;
        // Cursor, options and columns are checked for null here; the connection is stored without
        // a check.
        this.cursor = Objects.requireNonNull(cursor);
        this.errorHandler = Objects.requireNonNull(errorHandler);
        this.columns = new ArrayList<>(Objects.requireNonNull(columns));
    }

    public long getPriority(){
        return (long) -2;
    }

    @Override
    public boolean hasNext() {
        return cursor.hasNext();
    }

    @SuppressWarnings("squid:S112")
    public Document2 nextRow() {
        try {
            // The connection is passed to the mapper, which RowValueReader uses for date reads.
            return new RowToDocumentMapper(connection).convertRows(cursor.currentRow(), errorHandler, columns);
        } catch (OmitDocumentException ex) {
            Logger.debug(ex);
            // Callers and stream consumers can receive null for omitted rows and must allow for
            // it.
            return null;
        } catch (EmptyDocumentException ex) {
            Logger.debug(ex);
            return new Document2(); // Empty document.
        } catch (DocumentException ex) {
            // Iterator.next cannot throw checked exceptions, so any other mapping error is
            // rethrown wrapped.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void close() {
        cursor.close();
    }

    public Stream<Document2> stream() {
        // A sequential, ordered stream of unknown size over this iterator; reading to the end does
        // not close the cursor, so the stream itself must be closed, for example with
        // try-with-resources.
        return StreamSupport.stream(
                        Spliterators.spliteratorUnknownSize(this, Spliterator.ORDERED | Spliterator.IMMUTABLE),
                        false
                )
                .onClose(() -> {
                    try {
                        close();
                    } catch (Exception e) {
                        // An exception while closing is logged so that closing the stream does not
                        // fail.
                        Logger.warn(e);
                    }
                });
    }

    @Override
    public Document2 next() {
        // next does not check hasNext itself; it maps whatever row the cursor currently holds.
        return nextRow();
    }
}

package t3.utils.pylo.export;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.client.MongoCursor;

import app.utils.document.Document2;

/**
 * The documents a view has read, followed by those of a cursor (the export's own, closed with it)
 * that gives the rest, when there is one; read through a {@link QueryCursor}.
 */
public final class QueryHandle implements QueryResultSet {

    final List<Document2> documents;
    /**
     * May be null; then only the list is read.
     */
    final MongoCursor cursor;
    private final String displayName;

    public QueryHandle(List<Document2> documents, MongoCursor cursor, String displayName) {
        // Copied, so later changes to the caller's list don't show here.
        this.documents = new ArrayList<>(documents);
        this.cursor = cursor;
        this.displayName = displayName;
    }

    @Override
    public ResultCursor openCursor() {
        return new QueryCursor(this);
    }

    /**
     * Exact without a cursor; unknown (-2) with one.
     */
    @Override
    public long size() {
        // -2 is the value these sets use for an unknown size.
        return cursor == null ? documents.size() : -2;
    }

    @Override
    public void close() {
        // Only the cursor needs closing; the list holds nothing open.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public String getDisplayString() {
        return displayName;
    }
}

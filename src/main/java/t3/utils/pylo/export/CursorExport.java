/*
 * Exposes an already open MongoCursor as a QueryResultSet, read through CursorExportAdapter. size
 * is always -2 because no count is known, and a failure while closing the cursor is rethrown as a
 * SyncException.
 */
package t3.utils.pylo.export;

import com.mongodb.client.MongoCursor;

import org.pmw.tinylog.Logger;

import t3.utils.docexport.SyncException;

public final class CursorExport implements QueryResultSet {
    final MongoCursor cursor;

    public CursorExport(MongoCursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public ResultCursor openCursor() {
        return new CursorExportAdapter(this);
    }

    @Override
    public long size() {
        return -2; // invalid
    }

    @Override
    public void close() {
        try {
            Logger.debug("Closing export cursor");
            cursor.close();
        } catch (Exception e) {
            throw new SyncException("Couldn't properly close export cursor", e);
        }
    }

    @Override
    public String getDisplayString() {
        return "Cursor";
    }
}

/*
 * Wraps an open JDBC result of action-table rows so callers can read it in pages. hasNext reports
 * whether rows may remain, and fetch turns up to limit rows into BinaryChange objects. The cursor
 * keeps the statement open between calls and owns it, so it must be closed once reading is done.
 */
package app.store.sql;

import app.capture.CaptureId;
import app.history.cursor.SafeCursor;
import app.sync.model.mongo.BinaryChange;
import app.sync.model.mongo.UpdateColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

class ActionCursorImpl implements SafeCursor {
    final ResultSet results;
    final PreparedStatement statement;
    final ActionTableStore store;

    ActionCursorImpl(ActionTableStore store, ResultSet results, PreparedStatement statement) {
        this.store = store;
        this.results = results;
        this.statement = statement;
    }

    @Override
    public boolean hasNext() throws SQLException {
        // An empty result is never after the last row, so it is recognised as neither before the
        // first row nor on one.
        return !results.isAfterLast() && (results.isBeforeFirst() || results.getRow() != 0);
    }

    @Override
    public List<BinaryChange> fetch(int limit) throws SQLException {
        List<BinaryChange> result = new ArrayList<>();
        // The count is tested before next(), so a spent limit never advances past a row it would
        // not return. With limit 2 over five rows, two come back and the next fetch starts at row
        // three. A limit of zero or less returns an empty list.
        while (limit-- > 0 && results.next()) {
            long id = results.getLong(UpdateColumn.actionId.getColumnName());
            byte[] documentId = results.getBytes(UpdateColumn.documentId.getColumnName());
            String time = results.getString(UpdateColumn.time.getColumnName());
            byte[] data = results.getBytes(UpdateColumn.change.getColumnName());
            byte[] documentIdTyped = results.getBytes(UpdateColumn.documentIdTyped.getColumnName());
            CaptureId actionId = CaptureId.ofNanos(id);
            result.add(new BinaryChange(documentId, documentIdTyped, actionId,LocalDateTime.parse(time), data));
        }
        return result;
    }

    @Override
    public void close() throws SQLException {
        // Under JDBC, closing the statement also closes its current ResultSet, so the result is
        // not closed separately.
        statement.close();
    }
}

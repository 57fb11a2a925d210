/*
 * Pages through an open result of action-table rows, turning each into a DeleteChange with action
 * id, document id, time and data. The typed document id is not read. The cursor owns the statement
 * passed in and keeps it open until close.
 */
package app.store.sql;

import app.capture.CaptureId;
import app.history.cursor.ResultCursor;
import app.sync.model.sql.DeleteChange;
import app.sync.model.sql.DeleteColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

class LegacyActionCursorImpl implements ResultCursor {
    final ResultSet results;
    final PreparedStatement statement;
    final LegacyActionTableStore store;

    LegacyActionCursorImpl(LegacyActionTableStore store, ResultSet results, PreparedStatement statement) {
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
    public List<DeleteChange> fetch(int limit) throws SQLException {
        List<DeleteChange> result = new ArrayList<>();
        // The limit is checked before next(), so no row is consumed beyond those returned. A limit
        // of 3 over ten rows returns three and leaves the rest for the next call.
        while (limit-- > 0 && results.next()) {
            long id = results.getLong(DeleteColumn.actionId.getColumnName());
            byte[] documentId = results.getBytes(DeleteColumn.documentId.getColumnName());
            String time = results.getString(DeleteColumn.time.getColumnName());
            byte[] data = results.getBytes(DeleteColumn.data.getColumnName());
            CaptureId actionId = CaptureId.ofNanos(id);
            LocalDateTime localTime = LocalDateTime.parse(time);
            result.add(new DeleteChange(actionId, documentId, localTime, data));
        }
        return result;
    }

    @Override
    public void close() throws SQLException {
        // Under JDBC, closing the statement also closes its open ResultSet.
        statement.close();
    }
}

/*
 * Gives SQLite access to change tables whose rows map to DeleteChange: existence checks, queries
 * by action, lookup by document, batch insert, delete, create and drop. Table names are pasted
 * into the SQL text in place of $table_name. Each method borrows a connection from the
 * ConnectionSource without closing it. The limited query reads all rows into a list and closes its
 * statement itself, while the unlimited query returns a cursor the caller must close.
 */
package app.store.sql;

import app.capture.CaptureId;
import app.history.cursor.ResultCursor;
import app.history.pool.ConnectionSource;
import app.sync.model.sql.DeleteChange;
import app.sync.model.sql.DeleteColumn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class LegacyActionTableStore {
    private final ConnectionSource connectionSource;

    public LegacyActionTableStore(ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    /**
     * Exact match against SQLite's schema catalogue. No row means false.
     */
    public boolean hasTable(String tableName) throws SQLException {
        final String SQL = "SELECT name FROM sqlite_schema WHERE type='table' AND name=?;";

        Connection connection = connectionSource.getConnection();
        try (PreparedStatement statement = connection.prepareStatement(SQL)) {
            statement.setString(1, tableName);
            ResultSet results = statement.executeQuery();
            if (results.next()) {
                String hasName = results.getString("name");
                return hasName.equals(tableName);
            }
            return false;
        }
    }

    /**
     * The statement stays open inside the returned cursor and is released only when the cursor is
     * closed.
     */
    public ResultCursor queryByActionId(String tableName, CaptureId actionId) throws SQLException {
        final String SQL = "SELECT action_id, document_id, time, data FROM $table_name WHERE action_id=?"
                .replace("$table_name", tableName);

        Connection connection = connectionSource.getConnection();
        var statement = connection.prepareStatement(SQL);
        statement.setLong(1, actionId.getTimestamp());
        ResultSet results = statement.executeQuery();
        return new LegacyActionCursorImpl(this, results, statement);
    }

    /**
     * Placeholders are bound in the order they appear: document id first, then the action's
     * timestamp. Only the first matching row is returned.
     */
    public Optional<DeleteChange> findByDocumentId(String tableName, byte[] documentId, CaptureId actionId)
            throws SQLException {
        final String SQL = ("SELECT action_id, document_id, time, data FROM $table_name" +
                " WHERE document_id=? AND action_id=?").replace("$table_name", tableName);

        Connection connection = connectionSource.getConnection();
        try (PreparedStatement statement = connection.prepareStatement(SQL)) {
            statement.setBytes(1, documentId);
            statement.setLong(2, actionId.getTimestamp());

            ResultSet results = statement.executeQuery();
            if(results.next()) {
                long sqlActionId = results.getLong(DeleteColumn.actionId.getColumnName());
                byte[] sqlDocumentId = results.getBytes(DeleteColumn.documentId.getColumnName());
                String sqlTime = results.getString(DeleteColumn.time.getColumnName());
                byte[] sqlData = results.getBytes(DeleteColumn.data.getColumnName());

                // The stored action_id number is turned back into a CaptureId with ofNanos, and
                // the time text is parsed as a LocalDateTime. A time value not in ISO form makes
                // parse throw.
                CaptureId queryActionId = CaptureId.ofNanos(sqlActionId);
                return Optional.of(new DeleteChange(queryActionId,
                        sqlDocumentId,
                        LocalDateTime.parse(sqlTime),
                        sqlData));
            } else {
                return Optional.empty();
            }
        }
    }

    /**
     * Both placeholders of the template are replaced before preparing, the limit as decimal text,
     * so 20 becomes LIMIT 20. Every returned row is read into the list before the statement
     * closes, so no cursor outlives the call.
     */
    public List<DeleteChange> queryByActionIdWithLimit(String tableName, CaptureId actionId, int limit)
            throws SQLException {
        final String SQL = "SELECT action_id, document_id, time, data FROM $table_name" +
                " WHERE action_id=? LIMIT $limit";

        String unifiedSql = SQL.replace("$table_name", tableName)
                .replace("$limit", String.valueOf(limit));

        List<DeleteChange> result = new ArrayList<>();
        Connection connection = connectionSource.getConnection();
        try (PreparedStatement statement = connection.prepareStatement(unifiedSql)) {
            statement.setLong(1, actionId.getTimestamp());
            ResultSet results = statement.executeQuery();
            while (results.next()) {
                long id = results.getLong(DeleteColumn.actionId.getColumnName());
                byte[] documentId = results.getBytes(DeleteColumn.documentId.getColumnName());
                String time = results.getString(DeleteColumn.time.getColumnName());
                byte[] data = results.getBytes(DeleteColumn.data.getColumnName());

                CaptureId aId = CaptureId.ofNanos(id);
                LocalDateTime localTime = LocalDateTime.parse(time);
                result.add(new DeleteChange(aId, documentId, localTime, data));
            }
        }

        return result;
    }

    /**
     * Returns how many rows were deleted, 0 when the action had none.
     */
    public int deleteByActionId(String tableName, CaptureId actionId) throws SQLException {
        final String SQL = "DELETE FROM $table_name WHERE action_id=?"
                .replace("$table_name", tableName);

        Connection connection = connectionSource.getConnection();
        try (PreparedStatement statement = connection.prepareStatement(SQL)) {
            statement.setLong(1, actionId.getTimestamp());
            return statement.executeUpdate();
        }
    }

    /**
     * Returns the raw counts from the batch, one per record. Only five columns are written, so
     * document_id_typed is left NULL in inserted rows.
     */
    public int[] insertRecords(String tableName, List<DeleteChange> records) throws SQLException {
        final String SQL = ("INSERT INTO $table_name (action_id, document_id, time, data_type, data)" +
                " VALUES(?, ?, ?, ?, ?)").replace("$table_name", tableName);

        Connection connection = connectionSource.getConnection();
        try (PreparedStatement statement = connection.prepareStatement(SQL)) {
            for (DeleteChange record : records) {
                statement.setLong(1, record.getAction().getTimestamp());
                statement.setBytes(2, record.getDocumentId());
                // Time is stored as ISO text, matching the LocalDateTime.parse used by the
                // readers.
                statement.setString(3, record.getTimestamp().toString());
                statement.setInt(4, record.getChangeType().getTypeId());
                statement.setBytes(5, record.getData());
                statement.addBatch();
            }
            return statement.executeBatch();
        }
    }

    /**
     * Creates the six-column layout shared with ActionTableStore, including document_id_typed even
     * though this store neither writes nor reads it. IF NOT EXISTS keeps repeated calls harmless.
     */
    public void createTable(String tableName) throws SQLException {
        final String SQL = """
                CREATE TABLE IF NOT EXISTS $table_name (
                action_id INTEGER,
                document_id BLOB,
                time TEXT,
                data_type INTEGER,
                data BLOB,
                document_id_typed BLOB
                )
                """.replace("$table_name", tableName);

        Connection connection = connectionSource.getConnection();
        try (Statement statement = connection.createStatement()) {
            statement.execute(SQL);
        }
    }

    /**
     * IF EXISTS avoids an error when the table is absent.
     */
    public void dropTable(String tableName) throws SQLException {
        final String SQL = "DROP TABLE IF EXISTS $table_name"
                .replace("$table_name", tableName);

        Connection connection = connectionSource.getConnection();
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate(SQL);
        }
    }
}

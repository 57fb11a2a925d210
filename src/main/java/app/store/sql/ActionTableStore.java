/*
 * Reads and writes per-table records of binary changes in SQLite, where the caller supplies each
 * table name and it is pasted into the SQL text in place of $table_name. Every method borrows a
 * connection from the shared ConnectionSource and closes only its own statements, never the
 * connection. Row queries either return a cursor that keeps its statement open until the caller
 * closes it, or build a single match. Writes go through a batch insert, and a migration step adds
 * the document_id_typed column to tables that lack it.
 */
package app.store.sql;

import app.capture.CaptureId;
import app.history.cursor.SafeCursor;
import app.history.pool.ConnectionSource;
import app.sync.model.mongo.BinaryChange;
import app.sync.model.mongo.UpdateColumn;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ActionTableStore {
    private final ConnectionSource connectionSource;

    public ActionTableStore(ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    /**
     * Looks the name up in SQLite's sqlite_schema catalogue and compares it exactly with equals.
     * No matching row yields false.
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
     * Returns a live cursor over all rows for the action. The statement stays open inside it, so
     * the caller must close the cursor to release it.
     */
    public SafeCursor queryByActionId(String tableName, CaptureId actionId) throws SQLException {
        final String SQL = """
                SELECT action_id, document_id, time, data_type, data, document_id_typed
                FROM $table_name
                WHERE action_id=?""".replace("$table_name", tableName);
        return prepareActionQuery(actionId, SQL);
    }

    /**
     * Same query, capped by a LIMIT clause whose number is written into the SQL as text, so a
     * limit of 50 produces LIMIT 50.
     */
    public SafeCursor queryByActionIdWithLimit(String tableName, CaptureId actionId, int limit) throws SQLException {
        final String SQL = """
                SELECT action_id, document_id, time, data_type, data, document_id_typed
                FROM $table_name
                WHERE action_id=?
                LIMIT $limit""".replace("$table_name", tableName)
                .replace("$limit", String.valueOf(limit));
        return prepareActionQuery(actionId, SQL);
    }

    /**
     * Shared tail of both queries: binds the action's timestamp to the single action_id
     * placeholder, runs the query, and hands statement and result to the cursor, which becomes
     * their owner.
     */
    private SafeCursor prepareActionQuery(CaptureId actionId, String SQL) throws SQLException {
        Connection connection = connectionSource.getConnection();
        var statement = connection.prepareStatement(SQL);
        statement.setLong(1, actionId.getTimestamp());
        ResultSet results = statement.executeQuery();
        return new ActionCursorImpl(this, results, statement);
    }

    /**
     * Adds one batch entry per record and runs them together. The result is the number of batch
     * entries, so an empty list sends an empty batch and returns 0.
     */
    public int insertRecords(String tableName, List<BinaryChange> records) throws SQLException {
        final String SQL = ("INSERT INTO $table_name (action_id, document_id, time, data_type, data, document_id_typed)" +
                " VALUES(?, ?, ?, ?, ?, ?)").replace("$table_name", tableName);

        Connection connection = connectionSource.getConnection();
        try (var statement = connection.prepareStatement(SQL)) {
            for (BinaryChange record : records) {
                statement.setLong(1, record.getAction().getTimestamp());
                statement.setBytes(2, record.getKeyData());
                // The time is stored as its ISO text so that the cursor and findByDocumentId can
                // read it back with LocalDateTime.parse.
                statement.setString(3, record.getTimestamp().toString());
                statement.setInt(4, record.getChangeType().getTypeId());
                statement.setBytes(5, record.getPayload());
                // Key data goes to document_id and value data to document_id_typed, the column
                // that addDocumentIdTypedColumns adds to tables lacking it.
                statement.setBytes(6, record.getValueData());
                statement.addBatch();
            }
            int[] affectedCounts = statement.executeBatch();
            return affectedCounts.length;
        }
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless. A table created here already has
     * document_id_typed, so the migration skips it.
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
     * IF EXISTS lets this run for a table that was never created without raising an error.
     */
    public void dropTable(String tableName) throws SQLException {
        final String SQL = "DROP TABLE IF EXISTS $table_name"
                .replace("$table_name", tableName);

        Connection connection = connectionSource.getConnection();
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate(SQL);
        }
    }

    /**
     * Removes every row of the given action in one statement and discards the deleted count.
     */
    public void deleteByActionId(String tableName, CaptureId actionId) throws SQLException {
        final String SQL = "DELETE FROM $table_name WHERE action_id=?"
                .replace("$table_name", tableName);

        Connection connection = connectionSource.getConnection();
        try (PreparedStatement statement = connection.prepareStatement(SQL)) {
            statement.setLong(1, actionId.getTimestamp());
            statement.executeUpdate();
        }
    }

    /**
     * Returns the first row matching both the action's timestamp and the document id, or empty
     * when none does.
     */
    public Optional<BinaryChange> findByDocumentId(String tableName, byte[] documentId, CaptureId actionId)
            throws SQLException {
        final String SQL = """
                SELECT action_id, document_id, time, data, document_id_typed
                FROM $table_name
                WHERE action_id=? AND document_id=?""".replace("$table_name", tableName);
        Connection connection = connectionSource.getConnection();
        try (PreparedStatement statement = connection.prepareStatement(SQL)) {
            statement.setLong(1, actionId.getTimestamp());
            statement.setBytes(2, documentId);
            ResultSet results = statement.executeQuery();
            if(results.next()) {
                long sqlActionId = results.getLong(UpdateColumn.actionId.getColumnName());
                byte[] sqlDocumentId = results.getBytes(UpdateColumn.documentId.getColumnName());
                String sqlTime = results.getString(UpdateColumn.time.getColumnName());
                byte[] sqlData = results.getBytes(UpdateColumn.change.getColumnName());
                byte[] sqlDocumentIdTyped = results.getBytes(UpdateColumn.documentIdTyped.getColumnName());

                CaptureId queryActionId = CaptureId.ofNanos(sqlActionId);
                return Optional.of(new BinaryChange(
                        sqlDocumentId,
                        sqlDocumentIdTyped,
                        queryActionId,
                        LocalDateTime.parse(sqlTime),
                        sqlData));
            } else {
                return Optional.empty();
            }
        }
    }

    @SuppressFBWarnings(value = "SQL_INJECTION_JDBC",
            justification = "Table names cannot be passed as parameters into a PreparedStatement, but also not be injected here.")
    public void addDocumentIdTypedColumns() throws SQLException {
        final String TABLE_QUERY = """
           SELECT name FROM sqlite_schema WHERE type='table';""";
        Connection connection = connectionSource.getConnection();
        List<String> allTables = new ArrayList<>();
        // All names are read and this statement is closed before any ALTER runs, so the schema is
        // not changed while the listing query is still open.
        try(var statement = connection.prepareStatement(TABLE_QUERY)) {
            ResultSet results = statement.executeQuery();
            while(results.next()) {
                String tableName = results.getString(1);
                // Do not add columns to summary and mapping tables.
                if(tableName != null && !tableName.isBlank() &&
                        !tableName.contains("_summary") && !tableName.contains("collection_name_mapping")) {
                    // The filter uses contains, so a name such as orders_summary_old is skipped as
                    // well. With tables orders and orders_summary, only orders goes on to be
                    // checked.
                    allTables.add(tableName);
                }
            }
        }


        for(String tableName : allTables) {
            final String QUERY = "SELECT COUNT(*) AS CNT FROM pragma_table_info(?) WHERE name='document_id_typed'";
            boolean columnExists = false;
            try(var statement = connection.prepareStatement(QUERY)) {
                statement.setString(1, tableName);
                ResultSet results = statement.executeQuery();
                if(results.next()) {
                    columnExists = results.getInt(1) > 0;
                }
            }

            if(!columnExists) {
                final String SQL = "ALTER TABLE $table_name ADD COLUMN document_id_typed BLOB;"
                        .replace("$table_name", tableName);
                try(var statement = connection.prepareStatement(SQL)) {
                    statement.execute();
                }
            }
        }
    }
}

/*
 * Reads and writes per-collection action log rows in SQLite, one table per name the caller passes,
 * with the columns action_id, time, count, total_length, operation_type and operation_status. Each
 * method fetches a connection from the shared ConnectionSource on every call and does not close
 * it. Only the statements, and with them their result sets, are closed by try-with-resources.
 * Table names are spliced into the SQL text by replacing the $table_name placeholder, while row
 * values go through bound parameters. createTable has to run before the row methods use a table.
 */
package app.store.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import app.capture.ActionType;
import app.capture.CaptureId;
import app.history.pool.ConnectionSource;
import app.sync.model.ActionLogColumn;
import app.sync.model.ActionRecord;

public class ActionStore {
    /**
     * Appended to a generated collection id to form its summary id; CollectionNameMapping.insert
     * uses it, so the id abc yields abc_summary.
     */
    public static final String SUMMARY_SUFFIX = "_summary";

    private final ConnectionSource connectionProvider;

    public ActionStore(final ConnectionSource connectionProvider) {
        this.connectionProvider = connectionProvider;
    }

    /**
     * Returns true only when sqlite_schema lists a table with exactly this name; an index or view
     * with that name gives false, as does no match.
     */
    public boolean tableExists(String tableName) throws SQLException {
        String sql = "SELECT name FROM sqlite_schema WHERE type='table' AND name=?;";

        try (PreparedStatement statement = connectionProvider.getConnection().prepareStatement(sql)) {
            statement.setString(1, tableName);

            ResultSet rs = statement.executeQuery();

            if (rs.next()) {
                String columnName = rs.getString("name");

                return columnName.equals(tableName);
            } else {
                return false;
            }
        }
    }

    /**
     * Reads every row of the table, with no WHERE or ORDER BY, and maps each to an ActionRecord;
     * an empty table gives an empty list. The time column must hold text that LocalDateTime.parse
     * accepts, as insertAction writes it, or parsing throws and the whole load fails.
     */
    public List loadActions(String tableName) throws SQLException {
        String query = "SELECT action_id, time, count, total_length, operation_type, operation_status FROM $table_name"
                .replace("$table_name", tableName);

        List rows = new ArrayList();

        try (Statement statement = connectionProvider.getConnection().createStatement()) {
            ResultSet rs = statement.executeQuery(query);

            while (rs.next()) {
                // Columns are read by the names ActionLogColumn supplies, so those names must
                // match the SELECT list above.
                long actionId = rs.getLong(ActionLogColumn.actionId.getColumnName());
                String timeStr = rs.getString(ActionLogColumn.time.getColumnName());
                int count = rs.getInt(ActionLogColumn.count.getColumnName());
                long totalLength = rs.getLong(ActionLogColumn.totalLength.getColumnName());
                int operationType = rs.getInt(ActionLogColumn.operationType.getColumnName());
                String operationStatus = rs.getString(ActionLogColumn.operationStatus.getColumnName());

                LocalDateTime timestamp = LocalDateTime.parse(timeStr);
                CaptureId captureId = CaptureId.ofNanos(actionId);
                ActionType type = ActionType.from(operationType);

                rows.add(new ActionRecord(captureId, timestamp, count, totalLength, type, operationStatus));
            }

            return rows;
        }
    }

    /**
     * Inserts the row only when no row with the same action_id exists yet, so repeated calls for
     * one action leave a single row; returns 1 after an insert and 0 when the id was already
     * present.
     */
    public int insertAction(String tableName, ActionRecord row) throws SQLException {
        int recordCount = 0;

        String query = "SELECT COUNT(*) FROM $table_name WHERE action_id=?"
                .replace("$table_name", tableName);

        Connection connection = connectionProvider.getConnection();

        try (PreparedStatement preparedStatement = connection.prepareStatement(query)) {
            preparedStatement.setLong(1, row.getAction().getTimestamp());

            ResultSet rs = preparedStatement.executeQuery();

            if (rs.next()) {
                int count = rs.getInt(1);

                // Any count above zero collapses to 1; for example, two existing rows with the id
                // still give recordCount 1 and skip the insert.
                recordCount = (count > 0) ? 1 : 0;
            }
        }

        if (recordCount == 0) {
            query = "INSERT INTO $table_name (action_id, time, count, total_length, operation_type, operation_status) VALUES(?, ?, ?, ?, ?, ?)"
                    .replace("$table_name", tableName);

            try (PreparedStatement preparedStatement = connection.prepareStatement(query)) {
                preparedStatement.setLong(1, row.getAction().getTimestamp());
                // Written in LocalDateTime.toString form so that loadActions can parse it back.
                preparedStatement.setString(2, row.getTimestamp().toString());
                preparedStatement.setInt(3, row.getCount());
                preparedStatement.setLong(4, row.getTotalLength());
                preparedStatement.setInt(5, row.getPayload().getActionTypeId());
                preparedStatement.setString(6, row.getTarget());

                return preparedStatement.executeUpdate();
            }
        } else {
            return 0;
        }
    }

    /**
     * Deletes every row whose action_id equals the id's timestamp value and returns how many were
     * removed, 0 when none match.
     */
    public int deleteAction(String tableName, CaptureId actionId) throws SQLException {
        String query = "DELETE FROM $table_name WHERE action_id=?"
                .replace("$table_name", tableName);

        try (PreparedStatement preparedStatement = connectionProvider.getConnection().prepareStatement(query)) {
            preparedStatement.setLong(1, actionId.getTimestamp());

            return preparedStatement.executeUpdate();
        }
    }

    /**
     * Changes count, total_length and operation_status of the rows with the record's action id,
     * leaving action_id, time and operation_type as they were. Returns the number of rows changed,
     * 0 if the action was never inserted.
     */
    public int updateAction(final String tableName, ActionRecord actionRecord) throws SQLException {
        String query = "UPDATE $table_name SET count=?, total_length=?, operation_status=? WHERE action_id=?"
                .replace("$table_name", tableName);

        try (PreparedStatement preparedStatement = connectionProvider.getConnection().prepareStatement(query)) {
            preparedStatement.setInt(1, actionRecord.getCount());
            preparedStatement.setLong(2, actionRecord.getTotalLength());
            preparedStatement.setString(3, actionRecord.getTarget());
            preparedStatement.setLong(4, actionRecord.getAction().getTimestamp());

            return preparedStatement.executeUpdate();
        }
    }

    /**
     * Lists user tables and skips SQLite's internal ones; in LIKE the underscore matches any
     * single character.
     */
    public List listTables() throws SQLException {
        String sql = "SELECT name FROM sqlite_schema WHERE type ='table' AND name NOT LIKE 'sqlite_%'";

        List list = new ArrayList();

        try (Statement statement = connectionProvider.getConnection().createStatement()) {
            ResultSet rs = statement.executeQuery(sql);

            while (rs.next()) {
                String columnName = rs.getString("name");

                list.add(columnName);
            }

            return list;
        }
    }

    /**
     * IF EXISTS makes dropping an absent table a no-op.
     */
    public void dropTable(String tableName) throws SQLException {
        String query = "DROP TABLE IF EXISTS $table_name"
                .replace("$table_name", tableName);

        try (Statement statement = connectionProvider.getConnection().createStatement()) {
            statement.executeUpdate(query);
        }
    }

    /**
     * IF NOT EXISTS leaves an existing table untouched, even if its columns differ.
     */
    public void createTable(String tableName) throws SQLException {
        String query = "CREATE TABLE IF NOT EXISTS $table_name (action_id INTEGER, time TEXT, count INTEGER, total_length INTEGER, operation_type TEXT, operation_status TEXT)"
                .replace("$table_name", tableName);

        try (Statement statement = connectionProvider.getConnection().createStatement()) {
            statement.execute(query);
        }
    }
}

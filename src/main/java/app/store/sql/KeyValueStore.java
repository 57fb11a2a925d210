/*
 * Keeps byte key-value pairs in one fixed SQLite table named ektn, with methods to create the
 * table, insert a pair, read one back and delete all rows. It also lists the user tables in the
 * database. Each call borrows a connection from the ConnectionSource and closes only its own
 * statement.
 */
package app.store.sql;

import app.history.pool.ConnectionSource;
import app.sync.model.BytePair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class KeyValueStore {
    public static final String TABLE_NAME = "ektn";

    private final ConnectionSource connectionSource;

    public KeyValueStore(ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    
    /**
     * Returns only the first row the query yields, or empty when the table has none. With no ORDER
     * BY, SQLite decides which row comes first when there are several.
     */
    public Optional<BytePair> readKeyValue() throws SQLException {
    	final String SQL = "SELECT k, v from $table_name".replace("$table_name", TABLE_NAME);

    	Connection connection = connectionSource.getConnection();
        try (Statement statement = connection.createStatement()) {
            ResultSet results = statement.executeQuery(SQL);
            if (results.next()) {
                byte[] key = results.getBytes(1);
                byte[] value = results.getBytes(2);
                return Optional.of(new BytePair(key, value));
            }
            return Optional.empty();
        }
    }

    
    /**
     * A plain INSERT, so writing twice leaves two rows rather than replacing the first. Calling
     * clearTable before writing keeps a single pair. Returns the inserted row count, 1 on success.
     */
    public int writeKeyValue(BytePair pair) throws SQLException {
        final String SQL = "INSERT INTO $table_name (k, v) VALUES(?,?)".replace("$table_name", TABLE_NAME);

        Connection connection = connectionSource.getConnection();
        try (PreparedStatement statement = connection.prepareStatement(SQL)) {
            statement.setBytes(1, pair.getKeyBytes());
            statement.setBytes(2, pair.getValueBytes());
            return statement.executeUpdate();
        }
    }

    
    public void createTable() throws SQLException {
        final String SQL = "CREATE TABLE IF NOT EXISTS $table_name (k BLOB, v BLOB)"
        		.replace("$table_name", TABLE_NAME);

        Connection connection = connectionSource.getConnection();
        try (Statement statement = connection.createStatement()) {
            statement.execute(SQL);
        }
    }

    
    public void clearTable() throws SQLException {
        final String SQL = "DELETE FROM $table_name".replace("$table_name", TABLE_NAME);

        Connection connection = connectionSource.getConnection();
        try (Statement statement = connection.createStatement()) {
            statement.execute(SQL);
        }
    }

    
    /**
     * Leaves out SQLite's internal tables by the sqlite_ prefix. In LIKE the underscore matches
     * any one character, so the pattern is a little wider than the literal prefix. The result
     * includes ektn itself.
     */
    public List<String> listTableNames() throws SQLException {
        final String SQL = "SELECT name FROM sqlite_schema WHERE type ='table' AND name NOT LIKE 'sqlite_%'";

        List<String> result = new ArrayList<>();

        Connection connection = connectionSource.getConnection();
        try (Statement statement = connection.createStatement()) {
            ResultSet results = statement.executeQuery(SQL);
            while (results.next()) {
                String tableName = results.getString("name");
                result.add(tableName);
            }
        }
        return result;
    }
}

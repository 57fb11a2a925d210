/*
 * Maintains the collection_name_mapping table, which maps a collection name to a randomly
 * generated collection id and to a summary id derived from it. insert creates a mapping,
 * findByName and loadAll read mappings, and rename and delete change them. createTable and
 * tableExists set up the table. Each call takes a connection from the shared ConnectionSource and
 * closes only its statement. Names are compared exactly, and the table has no unique constraint,
 * so inserting the same name twice gives two rows.
 */
package app.store.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Optional;

import org.apache.commons.lang3.RandomStringUtils;

import app.history.pool.ConnectionSource;
import app.sync.model.CollectionColumn;
import app.sync.model.Namespace;

public class CollectionNameMapping {
    public static final String TABLE_NAME = "collection_name_mapping";

    private final ConnectionSource connectionProvider;

    public CollectionNameMapping(final ConnectionSource connectionProvider) {
        this.connectionProvider = connectionProvider;
    }

    /**
     * Returns the first matching row as a Namespace, or empty when no row has this name; if
     * several rows share the name, the query does not fix which one comes first.
     */
    public Optional findByName(String name) throws SQLException {
        String query = "SELECT collection_id, collection_summary_id FROM $table_name WHERE collection_name=?"
                .replace("$table_name", TABLE_NAME);

        try (PreparedStatement preparedStatement = connectionProvider.getConnection().prepareStatement(query)) {
            preparedStatement.setString(1, name);

            ResultSet rs = preparedStatement.executeQuery();

            if (rs.next()) {

                String collectionId = rs.getString(CollectionColumn.collectionId.getColumnName());
                String collectionSummaryId = rs.getString(CollectionColumn.collectionSummaryId.getColumnName());

                return Optional.of(new Namespace(name, collectionId, collectionSummaryId));
            } else {
                return Optional.empty();
            }
        }
    }

    /**
     * A no-op when the table already exists.
     */
    public void createTable() throws SQLException {
        String query = "CREATE TABLE IF NOT EXISTS $table_name (collection_name TEXT, collection_id TEXT, collection_summary_id TEXT)"
                .replace("$table_name", TABLE_NAME);

        try (Statement statement = connectionProvider.getConnection().createStatement()) {
            statement.execute(query);
        }
    }

    /**
     * Generates a 16-character id from letters only (letters true, numbers false) and stores it
     * together with the summary id formed by appending ActionStore.SUMMARY_SUFFIX. For example,
     * the id abcdEFGHijklMNOP gives the summary id abcdEFGHijklMNOP_summary. Whether the name
     * already exists is not checked.
     */
    public void insert(String name) throws SQLException {
        String query = "INSERT INTO $table_name (collection_name, collection_id, collection_summary_id) VALUES(?, ?, ?)"
                .replace("$table_name", TABLE_NAME);

        try (PreparedStatement preparedStatement = connectionProvider.getConnection().prepareStatement(query)) {
            String collectionId = RandomStringUtils.random(16, true, false);

            preparedStatement.setString(1, name);
            preparedStatement.setString(2, collectionId);
            preparedStatement.setString(3, collectionId + ActionStore.SUMMARY_SUFFIX);

            preparedStatement.execute();
        }
    }

    /**
     * Returns the number of rows renamed; 0 means oldName was not present.
     */
    public int rename(String oldName, String newName) throws SQLException {
        String query = "UPDATE $table_name SET collection_name=? WHERE collection_name=?"
                .replace("$table_name", TABLE_NAME);

        try (PreparedStatement preparedStatement = connectionProvider.getConnection().prepareStatement(query)) {
            preparedStatement.setString(1, newName);
            preparedStatement.setString(2, oldName);

            return preparedStatement.executeUpdate();
        }
    }

    /**
     * The fixed table name is placed straight into the SQL text rather than bound; the method
     * returns true only if sqlite_schema lists a table of that name.
     */
    public boolean tableExists() throws SQLException {
        String sql = "SELECT name FROM sqlite_schema WHERE type='table' AND name='$table_name';"
                .replace("$table_name", TABLE_NAME);

        try (Statement statement = connectionProvider.getConnection().createStatement()) {
            ResultSet rs = statement.executeQuery(sql);

            if (rs.next()) {
                String tableName = rs.getString("name");

                return tableName.equals(TABLE_NAME);
            } else {
                return false;
            }
        }
    }

    /**
     * Reads every mapping row into a CollectionInfo. Because CollectionInfo compares by name, rows
     * sharing a name collapse into one set entry, and the first row read is the one kept.
     */
    public HashSet loadAll() throws SQLException {
        String query = "SELECT collection_name, collection_id, collection_summary_id FROM $table_name;"
                .replace("$table_name", TABLE_NAME);

        Connection connection = connectionProvider.getConnection();

        HashSet indices = new HashSet();

        try (Statement statement = connection.createStatement()) {
            ResultSet rs = statement.executeQuery(query);

            while (rs.next()) {
                String collectionName = rs.getString(CollectionColumn.collectionName.getColumnName());
                String collectionId = rs.getString(CollectionColumn.collectionId.getColumnName());
                String collectionSummaryId = rs.getString(CollectionColumn.collectionSummaryId.getColumnName());

                indices.add(new CollectionInfo(collectionName, collectionId, collectionSummaryId));
            }
        }

        return indices;
    }

    /**
     * Removes every row with this name; a name that is not present is not an error.
     */
    public void delete(String name) throws SQLException {
        String query = "DELETE FROM $table_name WHERE collection_name=?"
                .replace("$table_name", TABLE_NAME);

        try (PreparedStatement preparedStatement = connectionProvider.getConnection().prepareStatement(query)) {
            preparedStatement.setString(1, name);
            preparedStatement.executeUpdate();
        }
    }
}

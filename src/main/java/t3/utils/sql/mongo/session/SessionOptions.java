package t3.utils.sql.mongo.session;

import app.utils.connman.Connection2;

/**
 * Where the SQL tab's statements run: the connection, the database and the current collection.
 */
public class SessionOptions {

    private final Connection2 connection;
    private final String databaseName;
    /**
     * Not final: the only setting that changes during a session.
     */
    private String collectionName;

    public SessionOptions(Connection2 connection, String databaseName, String collectionName) {
        // Connection and database stay fixed, so running elsewhere needs a new SessionOptions.
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /** The collection the last statement ran on, used for completion proposals. */
    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }
}

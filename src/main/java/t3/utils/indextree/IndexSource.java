package t3.utils.indextree;

import app.utils.connman.Connection2;

/**
 * Where an index comes from: the connection, database and collection that hold it (such as an
 * index node of the connection tree, the source of an index copy).
 */
public interface IndexSource {

    Connection2 getConnection();

    /**
     * Database and collection names locate the index within that connection.
     */
    String getDatabaseName();

    String getCollectionName();
}

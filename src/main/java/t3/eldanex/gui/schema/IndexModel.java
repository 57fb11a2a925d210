package t3.eldanex.gui.schema;

import java.util.UUID;

/**
 * The source collection of a reschema unit: the connection it is reached through, its database
 * and its name.
 */
public abstract class IndexModel {
    public final UUID connectionId;
    public final String databaseName;
    private final String collectionName;

    protected IndexModel(UUID connectionId, String databaseName, String collectionName) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /** "database.collection". */
    public String getPath() {
        return databaseName + "." + collectionName;
    }

    /** One line naming the source, for summaries. */
    public String describe() {
        return getPath();
    }
}

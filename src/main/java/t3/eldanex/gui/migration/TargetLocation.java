package t3.eldanex.gui.migration;

/**
 * A place in the connection tree that a target dialog selects when it opens: the connection (by
 * name), the database under it and the collection in that database.
 */
public interface TargetLocation {

    String getConnectionName();

    /**
     * Looked up under the connection named above; the collection is then looked up in this
     * database.
     */
    String getDatabaseName();

    String getCollectionName();
}

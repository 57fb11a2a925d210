package app.utils;

/**
 * Where a DBRef points: the id of the document, its database and its collection.
 */
public class DbRefTarget {

    /**
     * The fields are public and mutable, and the constructor checks none of them.
     */
    public Object id;
    public String databaseName;
    public String collectionName;

    public DbRefTarget(Object id, String databaseName, String collectionName) {
        this.id = id;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }
}

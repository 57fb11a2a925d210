/*
 * Immutable triple of database, collection and document id strings; it has no null checks and no
 * equals or hashCode, so two instances holding equal strings are not equal.
 */
package app.sync.model;

public class Namespace {

    private final String database;
    private final String collection;
    private final String documentId;

    public Namespace(String database, String collection, String documentId) {
        this.database = database;
        this.collection = collection;
        this.documentId = documentId;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public String getDocumentId() {
        return documentId;
    }
}

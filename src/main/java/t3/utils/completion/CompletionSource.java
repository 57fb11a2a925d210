package t3.utils.completion;

import java.util.List;

/**
 * What script completion reads from the server: the database a script's {@code db} stands for,
 * the collections of a database and the field names found in a collection's documents.
 */
public interface CompletionSource {

    /** The database of the script's {@code db}, or null while there is none. */
    String getDatabaseName();

    /** The collection names of the database; empty when they cannot be read. */
    List<String> getCollectionNames(String database);

    /** The field names (dotted for nested ones) of the collection's documents; empty when unknown. */
    List<String> getFieldNames(String database, String collection);
}

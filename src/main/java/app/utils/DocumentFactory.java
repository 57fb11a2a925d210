package app.utils;

/**
 * Makes the documents of the application's document model; {@code Indexer.createDocumentFactory()}
 * hands out the one for MongoDB.
 */
public interface DocumentFactory {
}

package t3.utils.completion;

/**
 * A completion source bound to one collection, such as the editor of a query on that collection.
 */
public interface CollectionSource extends CompletionSource {

    /** The collection the completed text applies to. */
    String getCollectionName();
}

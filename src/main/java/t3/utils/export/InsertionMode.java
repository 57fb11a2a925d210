package t3.utils.export;

/**
 * What happens when documents are written into a collection: how the collection is prepared, and
 * what is done with a document whose _id is already there.
 */
public enum InsertionMode {
    /** Documents are inserted; one whose _id exists stops the write. */
    ABORT,
    /** A document whose _id exists replaces the stored one. */
    OVERWRITE_EXISTING,
    /** A document whose _id exists is left out. */
    SKIP,
    /** A document whose _id exists is inserted under a new _id. */
    INSERT_WITH_NEW_ID_ON_CLASH,
    /** Every document is inserted under a new _id. */
    ALWAYS_INSERT_WITH_NEW_ID,
    /** The collection is dropped before writing. */
    DROP_EXISTING_COLLECTION,
    /** All documents of the collection are deleted before writing. */
    CLEAR_EXISTING_COLLECTION
}

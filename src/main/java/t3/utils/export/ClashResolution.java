package t3.utils.export;

/**
 * What a copy does when its target collection already exists.
 */
public enum ClashResolution {
    /** The documents are added to the existing collection. */
    APPEND,
    /** The documents go into a new collection of another name. */
    CREATE_NEW_TARGET,
    /** The existing collection's documents are replaced by the copied ones. */
    REPLACE_TARGET
}

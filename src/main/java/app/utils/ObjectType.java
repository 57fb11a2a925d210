package app.utils;

/**
 * Enum of all possible object types.
 */
public enum ObjectType {
    /**
     * Adding or reordering constants changes their ordinals.
     */
    COLLECTION,
    COLLECTION_HISTORY,
    VIEW,
    GRID_FS,
    INDEX_MANAGER,
    SQL,
    MAP_REDUCE
}

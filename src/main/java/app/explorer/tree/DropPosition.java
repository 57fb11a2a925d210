package app.explorer.tree;

/**
 * The drop location for drag and drop
 */
public enum DropPosition {
    BEFORE,
    ON,
    AFTER,
    AS_FIRST_CHILD
}

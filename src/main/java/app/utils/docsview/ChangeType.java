package app.utils.docsview;

/**
 * Enumerates all types of changes to document structure.
 *
 */
public enum ChangeType {
    /**
     * A field has been removed.
     */
    FIELD_REMOVED,
    /**
     * A scalar value has been updated.
     */
    VALUE_EDITED,
    /**
     * Field name has changed.
     */
    FIELD_RENAMED,
    /**
     * New field has been added.
     */
    KEY_ADDED,
    /**
     * New value has been added to an existing field.
     */
    NEW_VALUE_ADDED,
    /**
     * Array element removed.
     */
    ELEMENT_REMOVED,
    /**
     * Array element added.
     */
    ELEMENT_ADDED;
}

package app.utils.docsview;

/**
 * What of a selected field is copied to the clipboard.
 */
public enum FieldCopyMode {
    VALUE_AS_TEXT,
    VALUE,
    FIELD,
    FIELD_PATH
}

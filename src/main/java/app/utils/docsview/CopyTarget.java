package app.utils.docsview;

/**
 * What a copy of the selected fields puts on the clipboard: the values (as JSON or as plain
 * text), the fields (name and value) or the fields' paths.
 */
public enum CopyTarget {
    VALUE,
    /**
     * Copied like VALUE; only FIELD and FIELD_PATH change what is written.
     */
    VALUE_AS_TEXT,
    FIELD,
    FIELD_PATH
}

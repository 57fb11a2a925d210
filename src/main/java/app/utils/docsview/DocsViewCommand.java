package app.utils.docsview;

/**
 * Commands of the documents view that a selection can offer for a column.
 */
public enum DocsViewCommand {
    /**
     * One shows a column's embedded fields; the other hides them.
     */
    COLLECTION_SHOW_EMBEDDED_FIELDS, COLLECTION_HIDE_EMBEDDED_FIELDS
}

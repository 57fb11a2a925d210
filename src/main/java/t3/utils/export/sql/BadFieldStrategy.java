package t3.utils.export.sql;

/**
 * What an import from SQL does when a column's value can't be converted to its field type.
 */
public enum BadFieldStrategy {
    /** The import stops with the error. */
    ABORT("Abort import"),
    /** The row's document is left out (see {@link OmitDocumentException}). */
    SKIP_DOCUMENT("Skip document"),
    /** The field is left out of the row's document. */
    SKIP_FIELD("Skip field");

    private final String description;

    BadFieldStrategy(String description) {
        this.description = description;
    }

    /**
     * The text shown to the user for the choice, e.g. "Skip document" for SKIP_DOCUMENT.
     */
    public String getUserFriendlyDescription() {
        return description;
    }
}

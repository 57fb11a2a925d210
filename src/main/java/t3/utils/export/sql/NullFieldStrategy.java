package t3.utils.export.sql;

/**
 * What an import from SQL does with a column whose value is SQL NULL.
 */
public enum NullFieldStrategy {
    /** The field is written with a null value. */
    WRITE_NULL("Insert as null"),
    /** The field is left out of the document. */
    SKIP_FIELD("Skip field");

    private final String description;

    NullFieldStrategy(String description) {
        this.description = description;
    }

    public String getUserFriendlyDescription() {
        return description;
    }
}

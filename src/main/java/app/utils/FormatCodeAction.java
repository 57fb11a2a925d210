package app.utils;

/**
 * The parts of a find query that the query bar edits.
 */
public enum FormatCodeAction {
    /**
     * Each description is the text shown for its part, e.g. "Projection".
     */
    QUERY("Query"),
    PROJECTION("Projection"),
    SORT("Sort");

    private final String description;

    FormatCodeAction(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

package app.utils;

/**
 * The parts of a find query that the query bar edits.
 */
public enum FindQueryPart {
    QUERY("Query"),
    PROJECTION("Projection"),
    SORT("Sort");

    private final String description;

    FindQueryPart(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

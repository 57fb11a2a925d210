package app.utils.document;

/**
 * How arrays are treated when field paths are matched or rows are turned into documents: as
 * whole arrays, element by element, or not at all.
 */
public enum ArrayStrategy {
    EXACT("Whole arrays"),
    ELEMENTS("Element by element"),
    NONE("No arrays");

    private final String description;

    ArrayStrategy(String description) {
        this.description = description;
    }

    public String getUserFriendlyDescription() {
        return description;
    }

    /**
     * These lines repeat the three constant descriptions and must be kept in step with them.
     */
    public static String getHelpText() {
        return "Whole arrays: an array is one value.\n"
                + "Element by element: each array element is taken on its own.\n"
                + "No arrays: values are never gathered into arrays.";
    }
}

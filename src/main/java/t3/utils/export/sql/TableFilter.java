package t3.utils.export.sql;

/**
 * Filters tables.
 */
public enum TableFilter {
    /** No filter. */
    ALL("All", null),
    /** Show tables. */
    TABLE("Tables", "TABLE"),
    /** Show views. */
    VIEW("Views", "VIEW"),
    /** Show system tables. */
    SYSTEM("System Tables", "SYSTEM");

    /** The display string config. */
    private final String displayString;
    /** The filter string for TableType of the jdbc metadata. */
    private final String filterKeyword;

    /**
     * Constructor.
     */
    TableFilter(String displayString, String filterKeyword) {
        this.displayString = displayString;
        this.filterKeyword = filterKeyword;
    }

    /**
     * Test if the table type matches the filter.
     * @param tableType the table type
     * @return true if matching
     */
    public boolean matchesFilter(String tableType) {
        // SYSTEM matches any type containing its keyword, so names that only include "SYSTEM" also
        // count; other filters need an exact match.
        if (equals(SYSTEM)) {
            return tableType.contains(SYSTEM.filterKeyword);
        } else {
            // For ALL the keyword is null, so this is false for every type; callers skip the test
            // when the filter is ALL.
            return tableType.equals(this.filterKeyword);
        }
    }

    /** The display string. */
    public String getDisplayString() {
        return displayString;
    }

    public String getFilterKeyword() {
        return filterKeyword;
    }

    /**
     * Find matching value.
     * @param displayString the display string
     * @return the match
     */
    public static TableFilter fromDisplayString(String displayString) {
        // Unknown text, including "All", falls back to ALL.
        return switch (displayString) {
            case "Tables" -> TABLE;
            case "Views" -> VIEW;
            case "System Tables" -> SYSTEM;
            default -> ALL;
        };
    }
}

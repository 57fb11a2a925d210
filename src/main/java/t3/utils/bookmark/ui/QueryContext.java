package t3.utils.bookmark.ui;

import app.utils.ItemKind;

/**
 * The places in the program from which saved queries are added, edited and applied; telemetry
 * records the tab name, and each place names the kind of query it works with.
 */
public enum QueryContext {
    SQL_TAB("SQL tab"),
    MY_RESOURCES("My Resources"),
    BOOKMARK_MANAGER("Query manager"),
    EXPORT_QUERY_TAB("Export query tab"),
    EXPORT_AGGREGATION_TAB("Export aggregation tab");

    private final String tabName;

    QueryContext(String tabName) {
        this.tabName = tabName;
    }

    public String getTabName() {
        return tabName;
    }

    /**
     * @return The context with the given position, {@code null} for a position outside the list
     * (e.g. a cancelled dialog's return code)
     */
    public static QueryContext fromOrdinal(int ordinal) {
        QueryContext[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }

    /**
     * @return The singular and plural name of the queries the given context works with
     */
    public static ItemKind getQueryType(QueryContext context) {
        if (context == SQL_TAB) {
            return new ItemKind("SQL query", "SQL queries");
        }
        if (context == EXPORT_AGGREGATION_TAB) {
            return new ItemKind("aggregation query", "aggregation queries");
        }
        return new ItemKind("query", "queries");
    }
}

package t3.utils.bookmark.ui;

/**
 * Where a saved or recent query was applied from, as telemetry records it: the control's location
 * and the way it was used.
 */
public enum BookmarkRecord {
    /**
     * The strings are the values telemetry records. Renaming a constant keeps them; editing a
     * string changes what is recorded.
     */
    LOAD_QUERY_BUTTON("Load query button", "click"),
    MY_QUERIES_CONTEXT_MENU("My Queries context menu", "menu"),
    MY_QUERIES_DOUBLE_CLICK("My Queries", "double click"),
    QUERY_HISTORY_DOUBLE_CLICK("Query history", "double click"),
    QUERY_HISTORY_LOAD_BUTTON("Query history load button", "click"),
    QUERY_MANAGER_TOOLBAR("Query manager toolbar", "click");

    private final String location;
    private final String method;

    BookmarkRecord(String location, String method) {
        this.location = location;
        this.method = method;
    }

    public String getLocation() {
        return location;
    }

    public String getMethod() {
        return method;
    }
}

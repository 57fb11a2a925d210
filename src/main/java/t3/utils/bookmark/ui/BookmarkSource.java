package t3.utils.bookmark.ui;

/**
 * Where a saved query was added or edited from, as telemetry records it: the control's location
 * and the way it was used.
 */
public enum BookmarkSource {
    /**
     * The strings are the values telemetry records. QUERIES_CONTEXT_MENU shares its location text
     * with BookmarkRecord.MY_QUERIES_CONTEXT_MENU.
     */
    QUERY_SAVE_BUTTON("Save query button", "click"),
    QUERY_SAVE_AS_BUTTON("Save query as button", "click"),
    QUERY_SAVE_UNSAVED_CHANGES("Unsaved changes dialog", "click"),
    QUERIES_CONTEXT_MENU("My Queries context menu", "menu"),
    QUERIES_QUICK_EDIT_BUTTON("Quick edit button", "click"),
    QUERIES_EDIT_BUTTON("Saved queries edit button", "click"),
    NEW_QUERY_CONTEXT_MENU("New query context menu", "menu"),
    QUICKSHARE_ACCEPT("Quick Share invitation", "accept");

    private final String location;
    private final String method;

    BookmarkSource(String location, String method) {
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

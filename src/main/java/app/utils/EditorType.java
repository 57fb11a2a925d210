package app.utils;

/**
 * The kinds of file an editor saves, with their name and the file types shown when opening one.
 */
public enum EditorType {
    SCRIPT("Script", new FileFilters("JavaScript Files", "*.js")),
    SQL("SQL Script", new FileFilters("SQL Files", "*.sql"));

    private final String name;
    private final FileFilters filter;

    EditorType(String name, FileFilters filter) {
        this.name = name;
        this.filter = filter;
    }

    public String getName() {
        return name;
    }

    public FileFilters[] getFilters() {
        // A new array on each call, the type's own filter first and all files second, so callers
        // may change it.
        return new FileFilters[]{filter, FileFilters.ALL_FILES};
    }
}

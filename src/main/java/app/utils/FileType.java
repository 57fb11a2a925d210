package app.utils;

/**
 * The kinds of query file that can be opened in a query toolbar, with their name and file types.
 */
public enum FileType {
    DEFAULT("Query", FileFilters.JSON_FILES);

    private final String name;
    private final FileFilters filter;

    FileType(String name, FileFilters filter) {
        this.name = name;
        this.filter = filter;
    }

    public String getName() {
        return name;
    }

    public FileFilters[] getFilters() {
        // A new array on each call, so callers may change it. All Files always comes second.
        return new FileFilters[]{filter, FileFilters.ALL_FILES};
    }
}

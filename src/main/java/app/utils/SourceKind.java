package app.utils;

/**
 * The kinds of query an export can start from, with the name and file types of the files they
 * are loaded from.
 */
public enum SourceKind {
    /**
     * The filters are kept in the listed order: JavaScript, then JSON, then all files.
     */
    AGGREGATION("Aggregation Query", new FileFilters("JavaScript Files", "*.js"), FileFilters.JSON_FILES, FileFilters.ALL_FILES);

    private final String name;
    private final FileFilters[] fileFilters;

    SourceKind(String name, FileFilters... fileFilters) {
        this.name = name;
        this.fileFilters = fileFilters;
    }

    public String getName() {
        return name;
    }

    public FileFilters[] getFileFilters() {
        // Returns a copy, so callers cannot change the constant's shared array.
        return fileFilters.clone();
    }
}

package t3.utils.docexport;

/**
 * Placeholders that an export's file name may hold; they are filled in when the file is written.
 */
public enum FileNamePlaceholder {
    /** The current date, yyyy-MM-dd. */
    DATE("${date}"),
    /** The current time, HH-mm-ss. */
    TIME("${time}"),
    /** The current date and time, yyyy-MM-dd_HH-mm-ss. */
    DATETIME("${datetime}"),
    /** The name of the exported source (collection or file). */
    EXPORT_SOURCE("${source}");

    private final String key;

    FileNamePlaceholder(String key) {
        this.key = key;
    }

    /**
     * The placeholder as it appears in a file name.
     */
    public String getKey() {
        return key;
    }
}

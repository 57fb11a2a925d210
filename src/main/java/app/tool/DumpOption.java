package app.tool;

/**
 * The command-line flags of the MongoDB tools that the application passes itself.
 */
public enum DumpOption {
    /**
     * Each constant holds the flag exactly as passed to the tool, leading dashes included.
     */
    VERSION("--version"),
    DATABASE("--db"),
    COLLECTION("--collection"),
    QUERY_FILE("--queryFile"),
    OUT("--out"),
    ARCHIVE("--archive"),
    GZIP("--gzip");

    private final String flag;

    DumpOption(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }
}

package t3.utils.export;

/**
 * How documents are written out: as JSON text in one of the shell or tool dialects, or as a BSON
 * dump (a folder of .bson files or one gzipped archive).
 */
public enum DumpFormat {
    /** JSON in the legacy mongo shell syntax (ObjectId("..."), ISODate("...")). */
    JSON_MONGO_SHELL("mongo shell JSON"),
    /** JSON in the mongosh syntax. */
    JSON_MONGOSH("mongosh JSON"),
    /** Canonical extended JSON as written by mongoexport. */
    JSON_MONGOEXPORT("mongoexport JSON"),
    /** Plain JSON, indented over several lines. */
    JSON_SIMPLE_MULTILINE("Plain multi-line JSON"),
    /** A folder of .bson files, as written by mongodump --out. */
    BSON_FOLDER("BSON - mongodump folder"),
    /** One gzipped archive, as written by mongodump --archive --gzip. */
    BSON_ARCHIVE("BSON - mongodump archive");

    /** The name shown to the user. */
    public final String userFriendlyString;

    /**
     * The text is only for display; code compares the constants, not this text.
     */
    DumpFormat(String userFriendlyString) {
        this.userFriendlyString = userFriendlyString;
    }
}

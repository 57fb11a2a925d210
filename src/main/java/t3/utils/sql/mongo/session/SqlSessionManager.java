package t3.utils.sql.mongo.session;

/**
 * Keeps the current {@link SessionOptions} of an SQL editor, for the parts (such as completion)
 * that need to know where statements run.
 */
public class SqlSessionManager {

    /**
     * Null until the editor has a connection, so callers of getOptions must handle null.
     */
    private SessionOptions options;

    /** @param options the starting options, or null until the editor has a connection */
    public SqlSessionManager(SessionOptions options) {
        this.options = options;
    }

    public SessionOptions getOptions() {
        return options;
    }

    /**
     * Replaces the whole options object rather than changing its fields.
     */
    public void setOptions(SessionOptions options) {
        this.options = options;
    }
}

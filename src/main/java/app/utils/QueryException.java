package app.utils;

/**
 * A query or one of its parts (filter, options, collation, hint) that cannot be read or built.
 */
public class QueryException extends Exception {

    /**
     * A checked exception, so every caller must handle it or declare it.
     */
    public QueryException(String message) {
        super(message);
    }

    public QueryException(String message, Throwable cause) {
        super(message, cause);
    }
}

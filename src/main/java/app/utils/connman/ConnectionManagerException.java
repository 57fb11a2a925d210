package app.utils.connman;

/**
 * A connection pool could not hand out a connection.
 */
public class ConnectionManagerException extends Exception {

    /**
     * For failures without an underlying exception.
     */
    public ConnectionManagerException(final String message) {
        super(message);
    }

    /**
     * Keeps the underlying exception as the cause.
     */
    public ConnectionManagerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

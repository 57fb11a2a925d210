package app.utils.connman;

/**
 * No open connection is available for an operation.
 */
public class ConnectionUnavailableException extends Exception {

    public ConnectionUnavailableException(final String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public ConnectionUnavailableException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

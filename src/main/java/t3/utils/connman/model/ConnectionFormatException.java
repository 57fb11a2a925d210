package t3.utils.connman.model;

/**
 * Stored connections of another tool could not be read.
 */
public class ConnectionFormatException extends Exception {

    public ConnectionFormatException(final String message) {
        super(message);
    }

    /**
     * The underlying error is kept as the cause, so the log shows what failed.
     */
    public ConnectionFormatException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

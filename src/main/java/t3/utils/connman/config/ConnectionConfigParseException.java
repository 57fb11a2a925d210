package t3.utils.connman.config;

/**
 * Thrown when a stored "host:port" server description cannot be read.
 */
public class ConnectionConfigParseException extends Exception {

    public ConnectionConfigParseException(final String message) {
        super(message);
    }

    public ConnectionConfigParseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

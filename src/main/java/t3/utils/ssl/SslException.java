package t3.utils.ssl;

/**
 * A TLS context or certificate could not be set up.
 */
public class SslException extends Exception {

    public SslException(final String message) {
        super(message);
    }

    /**
     * Keeps the underlying security or I/O failure as the cause.
     */
    public SslException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

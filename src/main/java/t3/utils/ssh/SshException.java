package t3.utils.ssh;

/**
 * An SSH session or tunnel could not be opened or used.
 */
public class SshException extends Exception {

    public SshException(final String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, for callers and stack traces.
     */
    public SshException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

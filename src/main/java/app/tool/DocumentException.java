package app.tool;

/**
 * An external tool (mongodump, mongorestore, the shell) that cannot be used or run: a bad path, an
 * unsupported version, or a failure to start it.
 */
public class DocumentException extends RuntimeException {

    /**
     * This is unchecked, so methods throw it without declaring it and callers need not catch it.
     */
    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(String message, Throwable cause) {
        super(message, cause);
    }

    public DocumentException(Throwable cause) {
        super(cause);
    }
}

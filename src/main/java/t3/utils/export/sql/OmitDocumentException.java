package t3.utils.export.sql;

/**
 * Thrown when a document should be omitted.
 */
public class OmitDocumentException extends ExportException {
    /**
     * Constructor.
     *
     * @param message the message
     * @param cause the cause
     */
    public OmitDocumentException(String message, Throwable cause) {
        // The message is prefixed so this case can be told apart from other export errors.
        super("Omit document, error: "+message, cause);
    }
}

package t3.utils.export.sql;

/**
 * Thrown when a document has no fields.
 */
public class EmptyDocumentException extends ExportException {
    /**
     * Constructor.
     *
     * @param message the message
     * @param cause the cause
     */
    public EmptyDocumentException(String message, Throwable cause) {
        // The message is prefixed so this case can be told apart from other export errors.
        super("Empty document, error: "+message, cause);
    }
}

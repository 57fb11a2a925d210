package t3.utils.codec.docexport;

/**
 * Failure while documents are exported or written to a target.
 */
public class DocumentExportException extends RuntimeException {

    public DocumentExportException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString.
     */
    public DocumentExportException(Throwable cause) {
        super(cause);
    }

    public DocumentExportException(String message, Throwable cause) {
        super(message, cause);
    }
}

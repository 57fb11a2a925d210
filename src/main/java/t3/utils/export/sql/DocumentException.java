/*
 * Export error tied to a document; the message and cause go to the superclass unchanged.
 */
package t3.utils.export.sql;

public class DocumentException extends ExportException {
    public DocumentException(String message, Throwable cause) {
        super(message, cause);
    }
}

package t3.utils.export.sql;

/**
 * A row or value that could not be turned into a document during a SQL import; subclasses tell
 * whether the document is left out, empty, or failed.
 */
public class ExportException extends Exception {

    /**
     * Checked, so callers must handle it; the cause keeps the underlying error.
     */
    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}

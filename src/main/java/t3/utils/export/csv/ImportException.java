/*
 * Checked exception that wraps a message together with its underlying cause.
 */
package t3.utils.export.csv;

public class ImportException extends Exception{

    public ImportException(String message, Throwable cause){
        super(message, cause);
    }
}

/*
 * Unchecked exception; the cause-only constructor copies the cause's message, and the message-only
 * constructor passes a null cause.
 */
package t3.utils.docexport;

public class SyncException extends RuntimeException {
    
    public SyncException(String message) {
        this(message, null);
    }
    
    public SyncException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
    
    public SyncException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Unchecked exception that carries only a message, with no cause.
 */
package t3.utils.docexport;

public class ProcessException extends RuntimeException {
    
    public ProcessException(String message) {
        super(message);
    }
}

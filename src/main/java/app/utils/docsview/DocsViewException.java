package app.utils.docsview;

/**
 * Runtime exception for docs view problems.
 *
 */
public class DocsViewException extends RuntimeException {

    /**
     * Unchecked, so callers are not forced to declare or catch it.
     */
    public DocsViewException(String message){
        super(message);
    }
    
    public DocsViewException(String message, Throwable t){
        super(message, t);
    }
}

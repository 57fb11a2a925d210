package t3.utils.docexport;

/**
 * Callback interface for JSON validation operations
 */
public interface ValidationListener {
    
    /**
     * Called when validation completes successfully
     * 
     * @param result The validation result containing the document count
     */
    void onResult(ValidationResult result);
    
    /**
     * Called when validation is cancelled
     */
    void onCancelled();
    
    /**
     * Called when validation encounters an error
     * 
     * @param throwable The error that occurred
     */
    void onError(Throwable throwable);
}

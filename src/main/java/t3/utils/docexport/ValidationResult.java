package t3.utils.docexport;

/**
 * Interface for validation result information
 */
public interface ValidationResult {
    
    /**
     * Get the number of documents validated
     * 
     * @return document count
     */
    int getDocumentCount();
}

package t3.schema.report;

/** 
 * 
 * Accepts text to splice into a template.
 */
public interface ProgressTextReceiver {
        
    /**
     * Allows to set the text which should be spliced into the template.
     * 
     * @param text The unescaped spliced information.
     */
    public void setText(String text);
    
}

package t3.schema.report;

/** 
 * 
 * Base type for each bit of template that contains a value.
 */
abstract class ValueTemplate extends WordTemplate {
    
    /**
     * Creates a new value template.
     * 
     * @param type The type of the template.
     * @param source The template data.
     */
    public ValueTemplate(TemplateType type, String source) {
        // Only passes type and source to the base controller. Subclasses define getText.
        super(type, source);
    }
    
    /**
     * Allows to retrieve the currently set text.
     * 
     * @return The text represented in this template.
     */
    public abstract String getText();
    
}

package t3.schema.report;

/** 
 * 
 * Template that adds nothing to the base template.
 */
class PlainTemplate extends WordTemplate {
        
    /**
     * Creates a new template.
     * 
     * @param type The type of given template.
     * @param source The XML of the template.
     */
    public PlainTemplate(TemplateType type, String source) {
        // Hands the source to the base controller unchanged, unlike templates that rewrite it
        // first.
        super(type, source);
    }
}

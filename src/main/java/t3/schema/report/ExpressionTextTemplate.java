package t3.schema.report;

/** 
 * 
 * A text template whose text is formatted with a value template.
 */
class ExpressionTextTemplate extends TextTemplate {

    /**
     * Null until setTemplate is called, and setFormattedText passes it on as it is.
     */
    private ValueTemplate template;
    
    /**
     * Creates a new controller.
     * 
     * @param type The type of template.
     * @param source The XML to process.
     */
    public ExpressionTextTemplate(TemplateType type, String source) {
        super(type, source);
    }

    @Override
    public TextTemplate setText(String text) {
        // Routes plain setText through template formatting instead of the escaping used in
        // TextTemplate.
        return this.setFormattedText(text);
    }
    
    public ExpressionTextTemplate setFormattedText(String text) {
        this.putValue("text", this.applyTemplate(text, this.template));
        return this;
    }
    
    public void setTemplate(ValueTemplate valueTemplate) {
        this.template = valueTemplate;
    }
}

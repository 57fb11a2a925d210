package t3.schema.report;

/** 
 * 
 * A template representation that just does text splicing.
 */
class TextTemplate extends WordTemplate {
    
    /**
     * Creates a new controller.
     * 
     * @param type The type of template given.
     * @param source The template source.
     */
    public TextTemplate(TemplateType type, String source) {
        super(type, source);
    }

    
    public TextTemplate setText(String text) {
        // The text is escaped before it is stored under "text".
        this.putValue("text", this.escapeText(text));
        return this;
    }

    /**
     * Allows to reset the text field.
     * 
     * @return The instance itself.
     */
    protected TextTemplate clearText() {
        // After the base reset, "text" is set to empty so the value stays defined.
        super.reset();
        this.setText("");
        return this;
    }

    @Override
    protected WordTemplate reset() {
        return this.clearText();
    }
}

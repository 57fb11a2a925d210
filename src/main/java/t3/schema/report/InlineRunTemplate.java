package t3.schema.report;

/**
 * The Word run template of one inline text style (e.g. bold text, or a path element of a given
 * type): its XML holds a {{{TEXT}}} placeholder that receives the escaped text of each run.
 */
class InlineRunTemplate extends TextTemplate {

    /**
     * Creates a run template.
     *
     * @param type The inline style.
     * @param source The XML of one run with a {{{TEXT}}} placeholder.
     */
    InlineRunTemplate(TemplateType type, String source) {
        super(type, source);
    }

    /**
     * Starts a new run in this style.
     *
     * @return A fresh run of the same template.
     */
    InlineRunTemplate runBuilder() {
        return new InlineRunTemplate(getType(), getSource());
    }

    /**
     * Sets the text of the run.
     *
     * @param text The unescaped text.
     * @return The instance itself.
     */
    InlineRunTemplate withText(String text) {
        setText(text);
        return this;
    }
}

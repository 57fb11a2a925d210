package t3.schema.report;

import app.scheme.analysis.CommentedNode;

/** 
 * 
 * Builds a styled text section for the report.
 */
public interface TextBuilder {

    /**
     * Appends a text block to the text, in the style for a text chunk.
     * 
     * @param text The text to append.
     * @return The instance itself.
     */
    public TextBuilder addText(String text);

    /**
     * Appends a text block in the style for highlighted text.
     * 
     * @param text The text to append.
     * @return The instance itself.
     */
    public TextBuilder addItalic(String text);

    /**
     * Appends a text block in the style for words with a higher emphasis.
     * 
     * @param text The text to append.
     * @return The instance itself.
     */
    public TextBuilder addBold(String text);

    /**
     * Appends the quoted path from the root to the given node.
     * 
     * @param node The node whose path to visualize.
     * @return The instance itself.
     */
    public TextBuilder addPath(CommentedNode node);

    /**
     * Allows to finalize the text section.
     * 
     * @return A report content object that can be inserted into the report document.
     */
    public ReportContent build();

    /**
     * Adds a line break.
     * 
     * @return The instance itself.
     */
    public TextBuilder addLineBreak();

    /** Same as {@link #addText(String)}. */
    default TextBuilder text(String text) {
        return addText(text);
    }

    /** Same as {@link #addItalic(String)}: highlighted text. */
    default TextBuilder highlight(String text) {
        return addItalic(text);
    }

    /** Same as {@link #addPath(CommentedNode)}. */
    default TextBuilder path(CommentedNode node) {
        return addPath(node);
    }

    /** Same as {@link #addLineBreak()}. */
    default TextBuilder newLine() {
        return addLineBreak();
    }
}

package t3.utils.codec.write.format;

/**
 * Output that knows its indentation: text written through it breaks into lines that start at the
 * current indent.
 */
public abstract class IndentWriter {

    public abstract String getLineSeparator();

    /** The text that starts a line at the current indent. */
    public abstract String indentString();

    public abstract void indent();

    public abstract void outdent();

    /** Indents continuation lines to the current column. */
    public abstract void alignToColumn();

    /**
     * The base version does not split text: a "\n" inside it starts a line with no indent.
     */
    public void write(StringBuilder sb, String text) {
        sb.append(text);
    }

    public void newLine(StringBuilder sb) {
        sb.append(getLineSeparator());
        // The indent string is read at each break, so an indent change only shows from the next
        // line on.
        sb.append(indentString());
    }
}

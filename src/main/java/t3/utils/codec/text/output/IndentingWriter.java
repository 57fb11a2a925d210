package t3.utils.codec.text.output;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import t3.utils.codec.write.format.IndentWriter;

/**
 * Script output with a stack of indent levels: text appended through it breaks into lines that
 * start at the current indent level (a number of spaces).
 */
public class IndentingWriter extends IndentWriter {

    /** Spaces added by each {@link #indent()}. */
    public static final int INDENT_SIZE = 4;

    private int indentLevel;
    private int lastIndent;
    private final ArrayList indentStack = new ArrayList();
    /**
     * Characters on the current line, including its leading indent spaces; alignToColumn() indents
     * to this value.
     */
    private int column;

    public String getLineBreak() {
        return "\n";
    }

    public String getIndentString() {
        // The level is a count of spaces, not of indent steps: two indent() calls give 8 spaces.
        return StringUtils.repeat(' ', getIndentLevel());
    }

    /** Pushes the current level and goes one indent step deeper. */
    @Override
    public void indent() {
        getIndentStack().add(getIndentLevel());
        setLastIndent(getIndentLevel());
        setIndentLevel(getIndentLevel() + INDENT_SIZE);
    }

    /** Goes back to the level before the last indent; at the outermost level it stays at 0. */
    @Override
    public void outdent() {
        ArrayList stack = getIndentStack();
        // Levels come back in reverse order of indent() and alignToColumn(). An extra outdent()
        // drops to 0 instead of failing, and lastIndent is left unchanged.
        setIndentLevel(stack.isEmpty() ? 0 : (Integer) stack.remove(stack.size() - 1));
    }

    /** Pushes the current level and indents continuation lines to the current column. */
    @Override
    public void alignToColumn() {
        getIndentStack().add(getIndentLevel());
        setLastIndent(getIndentLevel());
        // Example: after writing "foo(" at level 0, column is 4, so later lines start under the
        // first argument.
        setIndentLevel(column);
    }

    public void resetIndent() {
        getIndentStack().clear();
        // column is not reset; it still counts the current line.
        setIndentLevel(0);
        setLastIndent(0);
    }

    public int getIndentLevel() {
        return indentLevel;
    }

    public void setIndentLevel(int i) {
        indentLevel = i;
    }

    /** The level that the last indent started from. */
    public int getLastIndent() {
        return lastIndent;
    }

    public void setLastIndent(int i) {
        lastIndent = i;
    }

    public ArrayList getIndentStack() {
        return indentStack;
    }

    @Override
    public String getLineSeparator() {
        return getLineBreak();
    }

    @Override
    public String indentString() {
        return getIndentString();
    }

    @Override
    public void write(StringBuilder sb, String text) {
        append(sb, text);
    }

    /** Appends the text; each "\n" in it starts a new line at the current indent. */
    public void append(StringBuilder writer, String toWrite) {
        int start = 0;
        for (int i = 0; i < toWrite.length(); i++) {
            if (toWrite.charAt(i) == '\n') {
                writer.append(toWrite, start, i);
                newLine(writer);
                start = i + 1;
            }
        }
        writer.append(toWrite, start, toWrite.length());
        // Only the text after the last line break counts. Example: at level 4, "ab\ncd" writes
        // "ab", a break and 4 spaces, then "cd", leaving column 6.
        column += toWrite.length() - start;
    }

    @Override
    public void newLine(StringBuilder sb) {
        super.newLine(sb);
        // The base newLine() writes exactly getIndentLevel() spaces after the break, so the column
        // starts there.
        column = getIndentLevel();
    }
}

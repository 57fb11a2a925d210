package t3.utils.parsing.diagnostics;

/**
 * One syntax error in a parsed text: 0-based line, column in that line, length of the marked
 * text and the message.
 */
public class SyntaxError {

    private final int line;
    private final int column;
    private final int length;
    private final String message;

    public SyntaxError(int line, int column, int length, String message) {
        this.line = line;
        this.column = column;
        this.length = length;
        this.message = message;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public int getLength() {
        return length;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Shown to users with 1-based line and column.
        return String.format("line %d:%d %s", line + 1, column + 1, message);
    }
}

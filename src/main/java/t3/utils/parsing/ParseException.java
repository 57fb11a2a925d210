package t3.utils.parsing;

/**
 * A text could not be parsed; the offset tells where in the text the problem lies, so an editor
 * can put the caret there.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int offset;

    public ParseException(String message, int offset) {
        // Same as the three-argument form, with no cause.
        this(message, offset, null);
    }

    public ParseException(String message, int offset, Throwable cause) {
        super(message, cause);
        // Stored as given, with no check that it lies within the text.
        this.offset = offset;
    }

    /** Character offset of the problem in the parsed text. */
    public int getOffset() {
        return offset;
    }
}

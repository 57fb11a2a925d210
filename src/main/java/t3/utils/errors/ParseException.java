package t3.utils.errors;

/**
 * Text could not be read as the value it should hold.
 */
public class ParseException extends Exception {

    /**
     * Fixed, so the serialized form does not depend on the compiler.
     */
    private static final long serialVersionUID = 1L;

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}

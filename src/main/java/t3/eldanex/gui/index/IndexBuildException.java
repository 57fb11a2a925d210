package t3.eldanex.gui.index;

/**
 * An index build that the server accepted but that left no index of the requested name; the code
 * tells the cause (100: an index with the same name already exists).
 */
public class IndexBuildException extends RuntimeException {

    private final int code;

    /**
     * The code is kept apart from the message so that callers can branch on it.
     */
    public IndexBuildException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

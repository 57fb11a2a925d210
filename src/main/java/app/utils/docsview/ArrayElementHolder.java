package app.utils.docsview;

/**
 * An array element read from the server before it is removed, or none when it could not be read.
 */
final class ArrayElementHolder {

    /**
     * One shared instance stands for "not read". Its value is null, but only the empty flag tells
     * it apart from an element whose value was read as null.
     */
    private static final ArrayElementHolder EMPTY = new ArrayElementHolder(null, true);

    private final Object value;
    private final boolean empty;

    /**
     * An element read as null is held here with empty false, so isEmpty() is false for it.
     */
    ArrayElementHolder(Object value) {
        this(value, false);
    }

    private ArrayElementHolder(Object value, boolean empty) {
        this.value = value;
        this.empty = empty;
    }

    static ArrayElementHolder empty() {
        return EMPTY;
    }

    Object getValue() {
        return value;
    }

    boolean isEmpty() {
        return empty;
    }
}

/*
 * Carries a JSON parse failure with its line, column and character offset plus an integer kind,
 * which parsers may set after construction and dispatchByKind uses to route the exception to one
 * of three handlers.
 */
package t3.utils.jsoneditor;

import java.util.function.Consumer;

@SuppressWarnings("serial")
public class InvalidJsonException extends Exception {

    int line;
    int column;
    int offset;
    /**
     * Zero when built with the four-argument constructor; JsonDocumentParser overwrites it with 0,
     * 1 or 2 before rethrowing.
     */
    int kind;

    public InvalidJsonException(final String message, final int line, final int column, final int offset) {
        this(message, line, column, offset, 0);
    }

    public InvalidJsonException(final String message, final int line, final int column, final int offset, final int kind) {
        super(message);
        this.line = line;
        this.column = column;
        this.offset = offset;
        this.kind = kind;
    }

    public int getLine() {
        return line;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(final int kind) {
        this.kind = kind;
    }

    public int getColumn() {
        return column;
    }

    public int getOffset() {
        return offset;
    }

    public void dispatchByKind(final Consumer<InvalidJsonException> kind0p, 
            final Consumer<InvalidJsonException> kind1p, 
            final Consumer<InvalidJsonException> kind2p) {
        // Only the handler for the current kind is called, so just that one must be non-null; any
        // kind other than 0, 1 or 2 runs no handler at all.
        switch (this.getKind()) {
        case 0:
            kind0p.accept(this);
            break;
        case 1:
            kind1p.accept(this);
            break;
        case 2:
            kind2p.accept(this);
            break;
        default:
            // nothing...
        }
    }
}

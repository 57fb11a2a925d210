package t3.utils.parsing.diagnostics;

import java.util.List;

/**
 * The outcome of parsing a text: the syntax errors found, none when the text is valid.
 */
public class ParseResult {

    private final List errors;

    public ParseResult(List errors) {
        // The list is kept, not copied, so later changes to it show through.
        this.errors = errors;
    }

    /** The {@link SyntaxError}s, in the order they were found. */
    public List getErrors() {
        return errors;
    }

    public boolean hasErrors() {
        // The list must not be null; an empty one means the text is valid.
        return !errors.isEmpty();
    }
}

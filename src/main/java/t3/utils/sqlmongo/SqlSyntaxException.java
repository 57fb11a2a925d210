package t3.utils.sqlmongo;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * A part of an SQL statement that is not valid for a MongoDB query, reported at its position.
 */
public class SqlSyntaxException extends SqlException {

    private static final long serialVersionUID = 1L;

    private final String sourceText;

    public SqlSyntaxException(String sourceText, ParserRuleContext node, String message) {
        super(node, message, null);
        this.sourceText = sourceText;
    }

    /** Keeps the message of the cause, so the user sees what went wrong. */
    public SqlSyntaxException(String sourceText, ParserRuleContext node, Exception cause) {
        // A cause without a message, such as a bare NullPointerException, is reported by toString,
        // which gives its class name.
        super(node, cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        this.sourceText = sourceText;
    }

    public String getSourceText() {
        return sourceText;
    }
}

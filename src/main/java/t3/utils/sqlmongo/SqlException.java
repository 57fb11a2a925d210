package t3.utils.sqlmongo;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;

/**
 * An SQL statement could not be turned into a MongoDB query. Carries the character offset and
 * line of the part of the SQL text at fault.
 */
public class SqlException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int offset;
    private final int line;

    public SqlException(SqlBaseVisitor visitor, ParserRuleContext node, String message) {
        this(node, message, null);
    }

    protected SqlException(ParserRuleContext node, String message, Throwable cause) {
        super(message, cause);
        Token start = node != null ? node.getStart() : null;
        // A negative start index is clamped to 0, so getOffset never returns a negative value.
        this.offset = start != null ? Math.max(0, start.getStartIndex()) : 0;
        // ANTLR lines start at 1, so 0 can only mean no position.
        this.line = start != null ? start.getLine() : 0;
    }

    /** Character offset in the SQL text where the faulty part starts. */
    public int getOffset() {
        return offset;
    }

    /** Line (1-based) of the faulty part, 0 when unknown. */
    public int getLine() {
        return line;
    }
}

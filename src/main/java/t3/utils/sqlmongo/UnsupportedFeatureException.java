package t3.utils.sqlmongo;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Valid SQL that has no MongoDB translation (CASE, COLLATE, subqueries ...).
 */
public class UnsupportedFeatureException extends SqlException {

    private static final long serialVersionUID = 1L;

    public UnsupportedFeatureException(SqlBaseVisitor visitor, ParserRuleContext node, String message) {
        // The position comes from node, so the message points at the unsupported part of the
        // statement.
        super(visitor, node, message);
    }
}

package t3.utils.sqlmongo;

import org.apache.commons.math3.util.Pair;

import t3.utils.sql.mongo.parser.SqlMongoParser.ExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.LimitClauseContext;

/**
 * Reads LIMIT n [OFFSET m] and LIMIT m, n (offset first, as in SQLite).
 */
class LimitVisitor extends ExpressionVisitor {

    LimitVisitor(String code) {
        super(code);
    }

    /** The row limit and the number of rows to skip; the skip is null when not given. */
    public Pair<Long, Long> parseLimit(LimitClauseContext ctx) {
        // LIMIT n: no skip.
        if (ctx.expr().size() == 1) {
            return new Pair(number(ctx.expr(0)), null);
        }
        if (ctx.OFFSET() != null) {
            return new Pair(number(ctx.expr(0)), number(ctx.expr(1)));
        }
        // LIMIT m, n: the first number is the skip, e.g. LIMIT 10, 20 skips 10 and returns 20.
        return new Pair(number(ctx.expr(1)), number(ctx.expr(0)));
    }

    private Long number(ExprContext ctx) {
        Object value = visit(ctx);
        // Only a numeric literal qualifies; expressions, fields and strings are rejected below.
        if (value instanceof Literal && ((Literal) value).getValue() instanceof Number) {
            long n = ((Number) ((Literal) value).getValue()).longValue();
            if (n >= 0) {
                return n;
            }
        }
        throw new SqlSyntaxException(sourceText, ctx, "LIMIT and OFFSET take a non-negative whole number");
    }
}

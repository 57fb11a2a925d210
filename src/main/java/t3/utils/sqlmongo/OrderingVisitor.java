/*
 * Turns an ORDER BY clause into one merged operation that maps each ordering expression to 1 or
 * -1. A COLLATE term is rejected.
 */
package t3.utils.sqlmongo;

import java.util.Collection;
import java.util.stream.Collectors;

import t3.utils.sql.mongo.parser.SqlMongoParser.OrderByClauseContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.OrderingTermContext;

public class OrderingVisitor extends ExpressionVisitor
{
    public OrderingVisitor(String code)
    {
        super(code);
    }

    public Expression visitOrderingTerm(OrderingTermContext ctx)
    {
        Expression expr = (Expression)this.visit(ctx.expr());
        if(ctx.COLLATE()!=null)
            throw new SqlSyntaxException(this.sourceText, ctx, "COLLATION clause is not supported");
        try
        {
            // DESC gives -1 and any other term gives 1, so ORDER BY a, b DESC yields a mapped to 1
            // and b mapped to -1.
            return Operation.ofField(
                expr,
                Literal.of(ctx.DESC()!=null ? -1 : 1)
            );
        }
        catch(Exception e) { throw new SqlSyntaxException(this.sourceText, ctx, e); }
    }

    public Expression visitOrderBy(OrderByClauseContext ctx)
    {
        // Each visited term is cast to Operation before merging, so a term that builds anything
        // else fails with ClassCastException.
        return Operation.merge(
            (Collection)ctx.orderingTerm().stream()
                .map(this::visit)
                .map(Operation.class::cast)
                .collect(Collectors.toList())
        );
    }

    @Override public Object visitOrderByClause(OrderByClauseContext ctx) { return visitOrderBy(ctx); }

    @Override public Object visitOrderingTermContext(OrderingTermContext ctx) { return visitOrderingTerm(ctx); }
}

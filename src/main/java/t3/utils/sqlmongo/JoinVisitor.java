package t3.utils.sqlmongo;

import java.util.ArrayList;
import java.util.List;

import t3.utils.sql.mongo.parser.SqlMongoParser.JoinConstraintContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.JoinOperatorContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.JoinSourceClauseContext;

/**
 * Reads a JOIN: the joined collection (followed by the WHERE expression written after the join,
 * if any) and, separately, its ON condition.
 */
class JoinVisitor extends ExpressionVisitor {

    JoinVisitor(String code) {
        super(code);
    }

    @Override
    public Object visitJoinSourceClause(JoinSourceClauseContext ctx) {
        List parts = new ArrayList();
        parts.add(SourceVisitor.table(this, ctx.tableOrSubquery(), joinType(ctx.joinOperator())));
        if (ctx.whereClause() != null) {
            parts.add(visit(ctx.whereClause().expr()));
        }
        return new ExpressionList(parts);
    }

    @Override
    public Object visitJoinConstraint(JoinConstraintContext ctx) {
        if (ctx.expr() == null) {
            throw new UnsupportedFeatureException(this, ctx, "JOIN ... USING is not supported, use ON instead");
        }
        return visit(ctx.expr());
    }

    private JoinType joinType(JoinOperatorContext ctx) {
        if (ctx.NATURAL() != null) {
            throw new UnsupportedFeatureException(this, ctx, "NATURAL JOIN is not supported");
        }
        if (ctx.LEFT() != null) {
            return JoinType.LEFT;
        }
        if (ctx.CROSS() != null || ctx.JOIN() == null) {
            return JoinType.CROSS;
        }
        return JoinType.INNER;
    }
}

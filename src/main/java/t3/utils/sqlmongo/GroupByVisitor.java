package t3.utils.sqlmongo;

import java.util.ArrayList;
import java.util.List;

import t3.utils.sql.mongo.parser.SqlMongoParser.ExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.GroupByClauseContext;

/**
 * Reads GROUP BY keys [HAVING condition] into {"$group": [keys], "$having": condition}. In field
 * comparison mode the conditions are built as aggregation expressions, which can compare two
 * fields.
 */
class GroupByVisitor extends ExpressionVisitor {

    private boolean fieldComparisonMode = false;

    GroupByVisitor(String code) {
        super(code);
    }

    public void setFieldComparisonMode(boolean fieldComparisonMode) {
        this.fieldComparisonMode = fieldComparisonMode;
    }

    /** Whether comparisons are built in aggregation expression form. */
    public boolean isDistinct() {
        return fieldComparisonMode;
    }

    @Override
    public Object visitGroupByClause(GroupByClauseContext ctx) {
        List keys = new ArrayList();
        List<ExprContext> exprs = ctx.expr();
        // The parser puts the HAVING condition after the keys, e.g. GROUP BY a, b HAVING c gives
        // three expressions, of which two are keys.
        int keyCount = ctx.HAVING() != null ? exprs.size() - 1 : exprs.size();
        for (int i = 0; i < keyCount; i++) {
            keys.add(visit(exprs.get(i)));
        }
        List parts = new ArrayList();
        // Keys are always wrapped in a list here, even when there is only one.
        parts.add(Operation.ofOperator("$group", new ExpressionList(keys)));
        if (ctx.HAVING() != null) {
            parts.add(Operation.ofOperator("$having", (Expression) visit(exprs.get(keyCount))));
        }
        // The result holds $group first and $having, when present, as a second entry of the same
        // operation.
        return Operation.merge(parts);
    }
}

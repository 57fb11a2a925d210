package t3.utils.sqlmongo;

import java.util.ArrayList;
import java.util.List;

import t3.utils.sql.mongo.parser.SqlMongoParser.ResultColumnClauseContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ResultColumnContext;

/**
 * Reads the result columns of a SELECT: fields and aggregate functions, each with its AS name if
 * given. A * selects whole documents and adds no column.
 */
class ResultColumnsVisitor extends ExpressionVisitor {

    ResultColumnsVisitor(String code) {
        super(code);
    }

    @Override
    public Object visitResultColumnClause(ResultColumnClauseContext ctx) {
        List columns = new ArrayList();
        for (ResultColumnContext column : ctx.resultColumn()) {
            // Only * or table.* has no expression. A bare * is skipped and adds no column.
            if (column.expr() == null) {
                if (column.anyName() != null) {
                    throw new UnsupportedFeatureException(this, column, "table.* is not supported");
                }
                continue;
            }
            Expression expr = (Expression) visit(column.expr());
            if (column.columnAlias() != null) {
                // AS name, AS [name] or AS 'name': the name the column comes back under.
                String alias = column.columnAlias().getText();
                // A string literal alias just loses its first and last character. For 'total sum'
                // the alias is total sum.
                expr.setAlias(column.columnAlias().STRING_LITERAL() != null ? alias.substring(1, alias.length() - 1)
                        : Identifier.unquote(alias));
            }
            columns.add(expr);
        }
        // A SELECT of only * gives an empty list.
        return columns;
    }
}

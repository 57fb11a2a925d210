package t3.utils.sqlmongo;

import java.util.ArrayList;
import java.util.List;

import t3.utils.sql.mongo.parser.SqlMongoParser.ResultColumnClauseContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ResultColumnContext;

/**
 * Reads the result columns of a SELECT: fields and aggregate functions. A * selects whole
 * documents and adds no column.
 */
class ResultColumnsVisitor extends ExpressionVisitor {

    ResultColumnsVisitor(String code) {
        super(code);
    }

    @Override
    public Object visitResultColumnClause(ResultColumnClauseContext ctx) {
        List columns = new ArrayList();
        for (ResultColumnContext column : ctx.resultColumn()) {
            if (column.expr() == null) {
                if (column.anyName() != null) {
                    throw new UnsupportedFeatureException(this, column, "table.* is not supported");
                }
                continue;
            }
            if (column.columnAlias() != null) {
                throw new UnsupportedFeatureException(this, column, "column aliases are not supported");
            }
            columns.add(visit(column.expr()));
        }
        return columns;
    }
}

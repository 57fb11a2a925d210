package t3.utils.sqlmongo;

import java.util.ArrayList;
import java.util.List;

import t3.utils.sql.mongo.parser.SqlMongoParser.SourceClauseContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.TableOrSubqueryContext;

/**
 * Reads the FROM clause: a list of the collections (as {@link FromCollection}s) followed by the WHERE
 * expression, if there is one.
 */
class SourceVisitor extends ExpressionVisitor {

    SourceVisitor(String code) {
        super(code);
    }

    @Override
    public Object visitSourceClause(SourceClauseContext ctx) {
        List parts = new ArrayList();
        for (TableOrSubqueryContext table : ctx.tableOrSubquery()) {
            parts.add(table(this, table, JoinType.CROSS));
        }
        if (ctx.whereClause() != null) {
            parts.add(visit(ctx.whereClause().expr()));
        }
        return new ExpressionList(parts);
    }

    /** The collection named by a FROM or JOIN entry; sub-selects have no MongoDB counterpart. */
    static FromCollection table(SqlBaseVisitor visitor, TableOrSubqueryContext ctx, JoinType joinType) {
        if (ctx.qualifiedTableName() == null) {
            throw new UnsupportedFeatureException(visitor, ctx, "Nested SELECT statements are not supported");
        }
        // schema.collection: the schema part names no database here, the collection is the last name.
        List names = ctx.qualifiedTableName().anyName();
        String name = Identifier.unquote(((t3.utils.sql.mongo.parser.SqlMongoParser.AnyNameContext) names.get(names.size() - 1)).getText());
        String alias = ctx.tableAlias() != null ? Identifier.unquote(ctx.tableAlias().getText()) : null;
        return new FromCollection(name, alias, joinType);
    }
}

/*
 * Turns a parsed SQL statement tree into a QueryModel by walking it as an ANTLR visitor, and makes
 * each other statement kind it overrides throw UnsupportedStatementException. A SELECT enters
 * through visitSelectStmt, visitCompoundSelect or visitOrderedSelect. These check for shapes that
 * cannot be handled, visit the single select core, wrap the resulting model in a new QueryModel,
 * and then apply ORDER BY and LIMIT to it. The core itself is built by buildQueryModel, which
 * hands each clause to a dedicated sub-visitor held in a field. One builder instance therefore
 * reuses the same six sub-visitors, and any state they keep, across every build call.
 */
package t3.utils.sqlmongo;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.apache.commons.math3.util.Pair;

import t3.utils.sql.mongo.parser.SqlMongoParser.AlterTableStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.AnalyzeStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.AttachStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.BeginStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.CommitStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.CompoundSelectContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.CompoundSelectStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.CreateIndexStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.CreateTableStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.CreateTriggerStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.CreateViewStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.CreateVirtualTableStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.DeleteStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.DeleteWithLimitStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.DropIndexStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.DropTableStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.DropTriggerStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.DropViewStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ExpressionContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.FromSelectContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.GroupByClauseContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.InsertStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.JoinConstraintContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.JoinSourceClauseContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.LimitClauseContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.OrderByClauseContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.OrderedSelectContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.PragmaStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ReindexStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ReleaseStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ResultColumnClauseContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.RollbackStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.SavepointStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.SelectStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.SimpleSelectCoreContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.SourceClauseContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.UpdateFromStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.UpdateStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.VacuumStmtContext;

public class SqlQueryBuilder extends SqlBaseVisitor {

    /**
     * Java runs these initializers after super(sql) returns, so each sub-visitor reads sql only
     * once the superclass constructor has run; they are created once per builder and shared by all
     * later builds.
     */
    private ResultColumnsVisitor resultColumnsVisitor = new ResultColumnsVisitor(sql);
    private OrderingVisitor orderByVisitor = new OrderingVisitor(sql);
    private GroupByVisitor groupByVisitor = new GroupByVisitor(sql);
    private SourceVisitor sourceVisitor = new SourceVisitor(sql);
    private LimitVisitor limitVisitor = new LimitVisitor(sql);
    private JoinVisitor joinVisitor = new JoinVisitor(sql);

    /**
     * Package-private, so builders are created only from inside t3.utils.sqlmongo; the SQL string
     * is handed to the superclass before the sub-visitor fields are initialized.
     */
    SqlQueryBuilder(String sql) {
        super(sql);
    }

    /**
     * Copies a LIMIT clause onto the model: the pair's first element becomes the limit and its
     * second the skip, and a null element leaves that setting untouched, so a pair of (10, null)
     * sets a limit of 10 without changing skip. A null clause means no LIMIT was written, and the
     * model is left as it is.
     */
    private void applyLimit(QueryModel model, LimitClauseContext ctx) {
        if (ctx == null) {
            return;
        }
        Pair<Long, Long> lim = limitVisitor.parseLimit(ctx);
        if (lim.getFirst() != null) {
            model.setLimit(lim.getFirst());
        }
        if (lim.getSecond() != null) {
            model.setSkip(lim.getSecond());
        }
    }

    /**
     * Stores the single Expression that the ordering visitor builds for the clause; without an
     * ORDER BY clause the model's ordering is not set here at all.
     */
    private void applyOrderBy(QueryModel model, OrderByClauseContext ctx) {
        if (ctx == null) {
            return;
        }
        model.setOrderBy((Expression) orderByVisitor.visit(ctx));
    }

    /**
     * Entry point for a full SELECT statement. A WITH clause or more than one select core is
     * rejected before the try, so those exceptions are thrown as built and do not pass through
     * wrapException. The single core is visited into its own QueryModel, which is wrapped in a new
     * model bound to this statement's context before ordering and limit are applied, so those two
     * clauses act on the outer model.
     */
    public QueryModel buildSelectStmt(SelectStmtContext ctx) {
        if (ctx.withClause() != null) {
            throw new SqlException(this, ctx, "WITH clause is not supported");
        }

        if (ctx.selectCore().size() > 1) {
            throw new UnsupportedStatementException(this, ctx, "Compound SELECT");
        }

        try {
            QueryModel model = new QueryModel((QueryModel) visit(ctx.selectCore(0)), sql, ctx);

            applyOrderBy(model, ctx.orderByClause());
            applyLimit(model, ctx.limitClause());
            return model;
        } catch (Exception e) {
            // Any failure while visiting the core, including one already wrapped inside
            // buildQueryModel, is wrapped again with this statement's context, so nested failures
            // gain one wrapper per level.
            throw wrapException(ctx, e);
        }
    }

    /**
     * Builds the model for one select core, visiting the clauses in a fixed order: result columns,
     * GROUP BY, join source and constraint, the DISTINCT flag, and finally the FROM source. GROUP
     * BY and the join are optional and are skipped when their contexts are null. The result-column
     * and source contexts are always passed to their visitors. Callers pass the core's own context
     * as ctx, so errors are reported against that core.
     */
    private QueryModel buildQueryModel(ParserRuleContext ctx,
                                       ResultColumnClauseContext resultColumnClauseContext,
                                       SourceClauseContext sourceClauseContext,
                                       boolean distinct,
                                       JoinSourceClauseContext joinSourceClauseContext,
                                       GroupByClauseContext groupByClauseContext) {
        try {
            QueryModel model = new QueryModel(sql, ctx);
            // The result-column visitor returns a raw List, which is wrapped in an ExpressionList
            // before it is stored as the model's result columns.
            final List columns = (List) resultColumnsVisitor.visit(resultColumnClauseContext);
            model.setResultColumns(new ExpressionList(columns));

            if (groupByClauseContext != null) {
                model.setGroupBy((Expression) groupByVisitor.visit(groupByClauseContext));
                // Visit again in field comparison mode when the first pass required it
                if (model.hasFieldComparison()) {
                    // The mode is set on the shared groupByVisitor field, so it stays in effect
                    // for later visits through this builder; the second pass is stored with
                    // setGroupByExpression, while the first pass remains in groupBy.
                    groupByVisitor.setFieldComparisonMode(model.hasFieldComparison());
                    model.setGroupByExpression((Expression) groupByVisitor.visit(groupByClauseContext));
                }
            }

            if (joinSourceClauseContext != null) {
                model.setJoinSource((Expression) joinVisitor.visit(joinSourceClauseContext));

                // The constraint is read from the join-source context, so it is visited only when
                // a join source exists; a join without a constraint leaves the model's constraint
                // unset.
                JoinConstraintContext join = joinSourceClauseContext.joinConstraint();
                if (join != null) {
                    model.setJoinConstraint((Expression) joinVisitor.visit(join));
                }
            }
            model.setDistinct(distinct);
            model.setSource((Expression) sourceVisitor.visit(sourceClauseContext));
            return model;
        } catch (Exception e) {
            throw wrapException(ctx, e);
        }
    }

    /**
     * Builds a core in the FROM-select form. A null result-column clause is rejected before any
     * visitor runs, and distinct is true exactly when the distinct keyword token is present.
     */
    public QueryModel buildFromSelect(FromSelectContext ctx) {
        if (ctx.resultColumnClause() == null) {
            throw new SqlException(this, ctx, "FROM clause must be present");
        }
        return buildQueryModel(ctx, ctx.resultColumnClause(), ctx.sourceClause(), ctx.distinctKeyword() != null,
                ctx.joinSourceClause(), ctx.groupByClause());
    }

    /**
     * Visits the inner select without the WITH or core-count checks made in buildSelectStmt, wraps
     * the result in a new model for this context, and applies this level's ORDER BY and LIMIT on
     * top; nested ordered selects therefore stack one wrapper model per level.
     */
    public QueryModel buildOrderedSelect(OrderedSelectContext ctx) {
        try {
            QueryModel model = new QueryModel((QueryModel) visit(ctx.innerSelect()), sql, ctx);
            applyOrderBy(model, ctx.orderByClause());
            applyLimit(model, ctx.limitClause());
            return model;
        } catch (Exception e) {
            throw wrapException(ctx, e);
        }
    }

    /**
     * Works like buildSelectStmt but has no WITH check. A context holding two select cores is
     * rejected as Compound SELECT, while one holding exactly one core is wrapped and given this
     * node's ORDER BY and LIMIT.
     */
    public QueryModel buildCompoundSelect(CompoundSelectContext ctx) {
        if (ctx.selectCore().size() > 1) {
            throw new UnsupportedStatementException(this, ctx, "Compound SELECT");
        }
        try {
            QueryModel model = new QueryModel((QueryModel) visit(ctx.selectCore(0)), sql, ctx);
            applyOrderBy(model, ctx.orderByClause());
            applyLimit(model, ctx.limitClause());
            return model;
        } catch (Exception e) {
            throw wrapException(ctx, e);
        }
    }

    /**
     * Applies the same null check and clause arguments as buildFromSelect, for the simple
     * select-core form.
     */
    public QueryModel buildSelectCoreStmt(SimpleSelectCoreContext ctx) {
        if (ctx.resultColumnClause() == null) {
            throw new SqlException(this, ctx, "FROM clause must be present");
        }
        return buildQueryModel(ctx, ctx.resultColumnClause(), ctx.sourceClause(), ctx.distinctKeyword() != null,
                ctx.joinSourceClause(), ctx.groupByClause());
    }

    /**
     * Each unsupported method throws UnsupportedStatementException naming the statement kind and
     * never returns normally; the QueryModel return type lets each visit override return the call
     * directly.
     */
    public QueryModel unsupportedCompound(CompoundSelectStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "Compound SELECT");
    }

    public QueryModel unsupportedInsert(InsertStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "INSERT/REPLACE");
    }

    public QueryModel unsupportedUpdate(UpdateStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "UPDATE");
    }

    /**
     * The update-from form is reported with the same UPDATE label as unsupportedUpdate, so the
     * message does not tell the two forms apart.
     */
    public QueryModel unsupportedUpdateFrom(UpdateFromStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "UPDATE");
    }

    public QueryModel unsupportedAlterTable(AlterTableStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "ALTER TABLE");
    }

    public QueryModel unsupportedCreateIndex(CreateIndexStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "CREATE INDEX");
    }

    public QueryModel unsupportedCreateTable(CreateTableStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "CREATE TABLE");
    }

    public QueryModel unsupportedCreateTrigger(CreateTriggerStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "CREATE TRIGGER");
    }

    public QueryModel unsupportedCreateView(CreateViewStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "CREATE VIEW");
    }

    public QueryModel unsupportedDelete(DeleteStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "DELETE");
    }

    /**
     * The delete-with-limit form shares the DELETE label with unsupportedDelete.
     */
    public QueryModel unsupportedDeleteLimit(DeleteWithLimitStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "DELETE");
    }

    public QueryModel unsupportedDropIndex(DropIndexStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "DROP INDEX");
    }

    public QueryModel unsupportedDropTable(DropTableStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "DROP TABLE");
    }

    public QueryModel unsupportedDropTrigger(DropTriggerStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "DROP TRIGGER");
    }

    public QueryModel unsupportedDropView(DropViewStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "DROP VIEW");
    }

    public QueryModel unsupportedReindex(ReindexStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "REINDEX");
    }

    public QueryModel unsupportedRollback(RollbackStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "ROLLBACK");
    }

    public QueryModel unsupportedSavepoint(SavepointStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "SAVEPOINT");
    }

    public QueryModel unsupportedPragma(PragmaStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "PRAGMA");
    }

    public QueryModel unsupportedRelease(ReleaseStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "RELEASE");
    }

    public QueryModel unsupportedVacuum(VacuumStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "VACUUM");
    }

    public QueryModel unsupportedAnalyze(AnalyzeStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "ANALYZE");
    }

    /**
     * One label covers both keywords that this single context type stands for.
     */
    public QueryModel unsupportedCommit(CommitStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "COMMIT/END");
    }

    public QueryModel unsupportedCreateVirtualTable(CreateVirtualTableStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "CREATE VIRTUAL TABLE");
    }

    /**
     * Takes an ExpressionContext rather than a dedicated statement context, matching the parameter
     * type of visitDetachStmt.
     */
    public QueryModel unsupportedDetach(ExpressionContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "DETACH");
    }

    public QueryModel unsupportedAttach(AttachStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "ATTACH");
    }

    public QueryModel unsupportedBegin(BeginStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "BEGIN");
    }

    /**
     * Dispatch target when a select core is a SimpleSelectCoreContext; its QueryModel is what the
     * builders above cast from visit(ctx.selectCore(0)).
     */
    @Override
    public Object visitSimpleSelectCore(SimpleSelectCoreContext ctx) {
        return buildSelectCoreStmt(ctx);
    }

    /**
     * This override and the other non-SELECT overrides below route each statement to its
     * unsupported method, so visiting any of them throws UnsupportedStatementException.
     */
    @Override
    public Object visitVacuumStmt(VacuumStmtContext ctx) {
        return unsupportedVacuum(ctx);
    }

    @Override
    public Object visitUpdateFromStmt(UpdateFromStmtContext ctx) {
        return unsupportedUpdateFrom(ctx);
    }

    @Override
    public Object visitUpdateStmt(UpdateStmtContext ctx) {
        return unsupportedUpdate(ctx);
    }

    /**
     * FROM-select cores dispatch here; this form has the same result-column check as the simple
     * core.
     */
    @Override
    public Object visitFromSelect(FromSelectContext ctx) {
        return buildFromSelect(ctx);
    }

    /**
     * Top-level SELECT statements dispatch here, and this is the only path that applies the WITH
     * check.
     */
    @Override
    public Object visitSelectStmt(SelectStmtContext ctx) {
        return buildSelectStmt(ctx);
    }

    /**
     * Ordered selects dispatch here; each nesting level adds its own wrapper model.
     */
    @Override
    public Object visitOrderedSelect(OrderedSelectContext ctx) {
        return buildOrderedSelect(ctx);
    }

    @Override
    public Object visitSavepointStmt(SavepointStmtContext ctx) {
        return unsupportedSavepoint(ctx);
    }

    @Override
    public Object visitRollbackStmt(RollbackStmtContext ctx) {
        return unsupportedRollback(ctx);
    }

    @Override
    public Object visitReleaseStmt(ReleaseStmtContext ctx) {
        return unsupportedRelease(ctx);
    }

    @Override
    public Object visitReindexStmt(ReindexStmtContext ctx) {
        return unsupportedReindex(ctx);
    }

    @Override
    public Object visitPragmaStmt(PragmaStmtContext ctx) {
        return unsupportedPragma(ctx);
    }

    @Override
    public Object visitInsertStmt(InsertStmtContext ctx) {
        return unsupportedInsert(ctx);
    }

    /**
     * Compound select nodes are built rather than rejected, provided they hold a single core.
     */
    @Override
    public Object visitCompoundSelect(CompoundSelectContext ctx) {
        return buildCompoundSelect(ctx);
    }

    @Override
    public Object visitDropViewStmt(DropViewStmtContext ctx) {
        return unsupportedDropView(ctx);
    }

    @Override
    public Object visitDropTriggerStmt(DropTriggerStmtContext ctx) {
        return unsupportedDropTrigger(ctx);
    }

    @Override
    public Object visitDropTableStmt(DropTableStmtContext ctx) {
        return unsupportedDropTable(ctx);
    }

    @Override
    public Object visitDropIndexStmt(DropIndexStmtContext ctx) {
        return unsupportedDropIndex(ctx);
    }

    @Override
    public Object visitDetachStmt(ExpressionContext ctx) {
        return unsupportedDetach(ctx);
    }

    @Override
    public Object visitDeleteWithLimitStmt(DeleteWithLimitStmtContext ctx) {
        return unsupportedDeleteLimit(ctx);
    }

    @Override
    public Object visitDeleteStmt(DeleteStmtContext ctx) {
        return unsupportedDelete(ctx);
    }

    @Override
    public Object visitCreateVirtualTableStmt(CreateVirtualTableStmtContext ctx) {
        return unsupportedCreateVirtualTable(ctx);
    }

    @Override
    public Object visitCreateViewStmt(CreateViewStmtContext ctx) {
        return unsupportedCreateView(ctx);
    }

    @Override
    public Object visitCreateTriggerStmt(CreateTriggerStmtContext ctx) {
        return unsupportedCreateTrigger(ctx);
    }

    @Override
    public Object visitCreateTableStmt(CreateTableStmtContext ctx) {
        return unsupportedCreateTable(ctx);
    }

    @Override
    public Object visitCreateIndexStmt(CreateIndexStmtContext ctx) {
        return unsupportedCreateIndex(ctx);
    }

    /**
     * Unlike visitCompoundSelect, this context is rejected without counting its cores.
     */
    @Override
    public Object visitCompoundSelectStmt(CompoundSelectStmtContext ctx) {
        return unsupportedCompound(ctx);
    }

    @Override
    public Object visitCommitStmt(CommitStmtContext ctx) {
        return unsupportedCommit(ctx);
    }

    @Override
    public Object visitBeginStmt(BeginStmtContext ctx) {
        return unsupportedBegin(ctx);
    }

    @Override
    public Object visitAttachStmt(AttachStmtContext ctx) {
        return unsupportedAttach(ctx);
    }

    @Override
    public Object visitAnalyzeStmt(AnalyzeStmtContext ctx) {
        return unsupportedAnalyze(ctx);
    }

    /**
     * ALTER TABLE, like the schema-changing statements above, is rejected at the statement node
     * itself.
     */
    @Override
    public Object visitAlterTableStmt(AlterTableStmtContext ctx) {
        return unsupportedAlterTable(ctx);
    }
}

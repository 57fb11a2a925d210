package t3.utils.sqlmongo;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.sql.mongo.parser.SqlMongoBaseVisitor;
import t3.utils.sql.mongo.parser.SqlMongoParser.AndExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.AnyNameContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.BetweenExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.BindParameterContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.CaseExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.CollateExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ColumnNameContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ComparisonExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.DetachStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ErrorContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ExprListContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ExpressionContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.FunctionCallContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.InExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.IsExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.LikeExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.LiteralExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.NullTestContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.OperationExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.OrExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.OrderingTermContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ParenExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ParseContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.QualifiedNameContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.RaiseExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.SqlStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.SqlStmtListContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.StatementBodyContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.SubqueryExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.UnaryExprContext;

/**
 * Base of the visitors that turn an SQL parse tree into query parts. It keeps the SQL text the
 * tree was parsed from, and routes the generated visit methods of the expression and statement
 * list nodes to visitXxxContext methods, which the subclasses override.
 */
public abstract class SqlBaseVisitor extends SqlMongoBaseVisitor<Object> {

    /** The SQL text that was parsed. */
    protected final String sql;
    /** The same text, under the name the expression visitors use. */
    protected final String sourceText;

    protected SqlBaseVisitor(String sql) {
        // Both fields hold the same text. wrapException and textOf read sourceText.
        this.sql = sql;
        this.sourceText = sql;
    }

    /**
     * An SqlException is passed on as it is; any other failure becomes an SqlSyntaxException at
     * the position of the given context.
     */
    protected SqlException wrapException(ParserRuleContext ctx, Exception e) {
        // Passing an SqlException on unchanged keeps the position and message where it was first
        // raised.
        if (e instanceof SqlException) {
            return (SqlException) e;
        }
        // Any other exception takes the position of ctx and its message from the cause.
        return new SqlSyntaxException(sourceText, ctx, e);
    }

    /**
     * The source text of a context, whitespace and comments included.
     */
    protected String textOf(ParserRuleContext ctx) {
        // Without tokens or text, getText() is used. It joins the token texts and loses whitespace
        // and comments.
        if (ctx.getStart() == null || ctx.getStop() == null || sourceText == null) {
            return ctx.getText();
        }
        int start = ctx.getStart().getStartIndex();
        int stop = ctx.getStop().getStopIndex();
        // Indexes outside the text also fall back, for example -1 from a token not read from the
        // input.
        if (start < 0 || stop < start || stop >= sourceText.length()) {
            return ctx.getText();
        }
        // The stop index is inclusive. Tokens over 4..9 give substring(4, 10).
        return sourceText.substring(start, stop + 1);
    }

    /**
     * Takes an ExpressionContext, so the DETACH expression is visited like any other expression
     * subtree.
     */
    public Object visitDetachStmt(ExpressionContext ctx) { return visitChildren(ctx); }

    /**
     * DETACH hands only its expression to the overload above.
     */
    @Override public Object visitDetachStmt(DetachStmtContext ctx) { return visitDetachStmt(ctx.expression()); }

    /**
     * These ...Context methods default to visitChildren, like the generated base. Subclasses
     * override them, not the generated names. By ANTLR's default aggregation, visitChildren
     * returns the result of the last child.
     */
    public Object visitColumnNameContext(ColumnNameContext ctx) { return visitChildren(ctx); }

    public Object visitAnyNameContext(AnyNameContext ctx) { return visitChildren(ctx); }

    public Object visitOrExprContext(OrExprContext ctx) { return visitChildren(ctx); }

    public Object visitLiteralExprContext(LiteralExprContext ctx) { return visitChildren(ctx); }

    public Object visitInExprContext(InExprContext ctx) { return visitChildren(ctx); }

    public Object visitRaiseExprContext(RaiseExprContext ctx) { return visitChildren(ctx); }

    public Object visitCollateExprContext(CollateExprContext ctx) { return visitChildren(ctx); }

    public Object visitFunctionCallContext(FunctionCallContext ctx) { return visitChildren(ctx); }

    public Object visitSubqueryExprContext(SubqueryExprContext ctx) { return visitChildren(ctx); }

    public Object visitBetweenExprContext(BetweenExprContext ctx) { return visitChildren(ctx); }

    public Object visitOperationExprContext(OperationExprContext ctx) { return visitChildren(ctx); }

    public Object visitBindParameterContext(BindParameterContext ctx) { return visitChildren(ctx); }

    public Object visitParenExprContext(ParenExprContext ctx) { return visitChildren(ctx); }

    public Object visitIsExprContext(IsExprContext ctx) { return visitChildren(ctx); }

    public Object visitLikeExprContext(LikeExprContext ctx) { return visitChildren(ctx); }

    public Object visitComparisonExprContext(ComparisonExprContext ctx) { return visitChildren(ctx); }

    public Object visitAndExprContext(AndExprContext ctx) { return visitChildren(ctx); }

    public Object visitUnaryExprContext(UnaryExprContext ctx) { return visitChildren(ctx); }

    public Object visitCaseExprContext(CaseExprContext ctx) { return visitChildren(ctx); }

    public Object visitNullTestContext(NullTestContext ctx) { return visitChildren(ctx); }

    public Object visitQualifiedNameContext(QualifiedNameContext ctx) { return visitChildren(ctx); }

    public Object visitExprListContext(ExprListContext ctx) { return visitChildren(ctx); }

    public Object visitOrderingTermContext(OrderingTermContext ctx) { return visitChildren(ctx); }

    public Object visitErrorContext(ErrorContext ctx) { return visitChildren(ctx); }

    public Object visitStatementBodyContext(StatementBodyContext ctx) { return visitChildren(ctx); }

    public Object visitSqlStmtContext(SqlStmtContext ctx) { return visitChildren(ctx); }

    public Object visitSqlStmtListContext(SqlStmtListContext ctx) { return visitChildren(ctx); }

    public Object visitParseContext(ParseContext ctx) { return visitChildren(ctx); }

    /**
     * Each generated visit method only forwards to its ...Context counterpart. A subclass that
     * overrides a generated name bypasses that counterpart.
     */
    @Override public Object visitColumnName(ColumnNameContext ctx) { return visitColumnNameContext(ctx); }

    @Override public Object visitAnyName(AnyNameContext ctx) { return visitAnyNameContext(ctx); }

    @Override public Object visitOrExpr(OrExprContext ctx) { return visitOrExprContext(ctx); }

    @Override public Object visitLiteralExpr(LiteralExprContext ctx) { return visitLiteralExprContext(ctx); }

    @Override public Object visitInExpr(InExprContext ctx) { return visitInExprContext(ctx); }

    @Override public Object visitRaiseExpr(RaiseExprContext ctx) { return visitRaiseExprContext(ctx); }

    @Override public Object visitCollateExpr(CollateExprContext ctx) { return visitCollateExprContext(ctx); }

    @Override public Object visitFunctionCall(FunctionCallContext ctx) { return visitFunctionCallContext(ctx); }

    @Override public Object visitSubqueryExpr(SubqueryExprContext ctx) { return visitSubqueryExprContext(ctx); }

    @Override public Object visitBetweenExpr(BetweenExprContext ctx) { return visitBetweenExprContext(ctx); }

    @Override public Object visitOperationExpr(OperationExprContext ctx) { return visitOperationExprContext(ctx); }

    @Override public Object visitBindParameter(BindParameterContext ctx) { return visitBindParameterContext(ctx); }

    @Override public Object visitParenExpr(ParenExprContext ctx) { return visitParenExprContext(ctx); }

    @Override public Object visitIsExpr(IsExprContext ctx) { return visitIsExprContext(ctx); }

    @Override public Object visitLikeExpr(LikeExprContext ctx) { return visitLikeExprContext(ctx); }

    @Override public Object visitComparisonExpr(ComparisonExprContext ctx) { return visitComparisonExprContext(ctx); }

    @Override public Object visitAndExpr(AndExprContext ctx) { return visitAndExprContext(ctx); }

    @Override public Object visitUnaryExpr(UnaryExprContext ctx) { return visitUnaryExprContext(ctx); }

    @Override public Object visitCaseExpr(CaseExprContext ctx) { return visitCaseExprContext(ctx); }

    @Override public Object visitNullTest(NullTestContext ctx) { return visitNullTestContext(ctx); }

    @Override public Object visitQualifiedName(QualifiedNameContext ctx) { return visitQualifiedNameContext(ctx); }

    @Override public Object visitExprList(ExprListContext ctx) { return visitExprListContext(ctx); }

    @Override public Object visitOrderingTerm(OrderingTermContext ctx) { return visitOrderingTermContext(ctx); }

    /**
     * Error nodes are walked like any other node unless a subclass overrides visitErrorContext.
     */
    @Override public Object visitError(ErrorContext ctx) { return visitErrorContext(ctx); }

    @Override public Object visitStatementBody(StatementBodyContext ctx) { return visitStatementBodyContext(ctx); }

    @Override public Object visitSqlStmt(SqlStmtContext ctx) { return visitSqlStmtContext(ctx); }

    @Override public Object visitSqlStmtList(SqlStmtListContext ctx) { return visitSqlStmtListContext(ctx); }

    /**
     * The root of the tree. Visiting it walks every statement in the list.
     */
    @Override public Object visitParse(ParseContext ctx) { return visitParseContext(ctx); }
}

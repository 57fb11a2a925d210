/*
 * Walks a parsed script and returns its statements as SqlStatement objects. Each statement body is
 * handed to the shared SqlQueryBuilder, statement lists are flattened, and the results are sorted
 * by start index. An error node stops the walk with a RuntimeException that lists the unexpected
 * characters.
 */
package t3.utils.sqlmongo;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.tree.ParseTree;

import t3.utils.sql.mongo.parser.SqlMongoParser.ErrorContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ParseContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.SqlStmtContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.SqlStmtListContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.StatementBodyContext;

public class StatementListVisitor extends SqlBaseVisitor
{
    /**
     * One builder is created per instance with the same source text, and it is reused for every
     * statement body.
     */
    private SqlQueryBuilder visitor;

    public StatementListVisitor(String code)
    {
        super(code);
        this.visitor = new SqlQueryBuilder(this.sourceText);
    }

    public List visitCompound(ParseContext ctx)
    {
        List statements = ctx.sqlStmtList().stream()
            .map(this::visitList)
            .flatMap(x -> ((Collection<?>) x).stream())
            .collect(Collectors.toList());
        List errors = ctx.error().stream()
            .map(this::visitError)
            .flatMap(x -> ((Collection<?>) x).stream())
            .collect(Collectors.toList());
        // Results from every statement list and error node are merged and sorted by start index,
        // so the output follows source order.
        return (List)Stream.concat(statements.stream(), errors.stream())
            .sorted(Comparator.comparing(x -> ((SqlStatement)x).getStartIndex()))
            .collect(Collectors.toList());
    }

    public List visitList(SqlStmtListContext ctx)
    {
        return (List)ctx.sqlStmt().stream()
            .map(this::visit)
            .flatMap(x -> ((Collection<?>) x).stream())
            .collect(Collectors.toList());
    }

    public List visitStatement(SqlStmtContext ctx)
    {
        // The body yields a single statement. Its end index is then set to one past the stop
        // token's last character, making it an exclusive end.
        SqlStatement result = (SqlStatement)visitRoot(ctx.statementBody()).get(0);
        if(ctx.getStop()!=null) result.setEndIndex(ctx.getStop().getStopIndex()+1);
        return Collections.singletonList(result);
    }

    public List visitRoot(StatementBodyContext ctx)
    {
        SqlStatement result = (SqlStatement)this.visitor.visit(ctx);
        // A null result from the builder counts as unsupported, and the message quotes the
        // statement's source text.
        if(result==null) throw new UnsupportedOperationException("Syntax error or statement not supported:\n\n" + textOf(ctx));
        return Collections.singletonList(result);
    }

    public List visitError(ErrorContext ctx)
    {
        // Error nodes never produce a value; their unexpected characters are joined without
        // separators into the exception message.
        throw new RuntimeException("Unexpected character(s): " + String.join("", (Iterable<String>)ctx.UNEXPECTED_CHAR().stream().map(ParseTree::getText).collect(Collectors.toList())));
    }

    @Override public Object visitErrorContext(ErrorContext ctx) { return visitError(ctx); }

    @Override public Object visitStatementBodyContext(StatementBodyContext ctx) { return visitRoot(ctx); }

    @Override public Object visitSqlStmtContext(SqlStmtContext ctx) { return visitStatement(ctx); }

    @Override public Object visitSqlStmtListContext(SqlStmtListContext ctx) { return visitList(ctx); }

    @Override public Object visitParseContext(ParseContext ctx) { return visitCompound(ctx); }
}

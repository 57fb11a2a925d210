package t3.utils.sql.mongo;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

import t3.utils.sql.mongo.errors.SqlSyntaxException;
import t3.utils.sql.mongo.parser.SqlMongoLexer;
import t3.utils.sql.mongo.parser.SqlMongoParser;
import t3.utils.sql.mongo.parser.SqlMongoParser.ParseContext;
import t3.utils.sqlmongo.SqlException;
import t3.utils.sqlmongo.SqlStatement;
import t3.utils.sqlmongo.StatementListVisitor;

/**
 * The statements of an SQL text, each turned into a MongoDB query model, in the order they are
 * written.
 */
public class SqlStatementList {

    private final List<SqlStatement> statements;

    private SqlStatementList(List<SqlStatement> statements) {
        this.statements = statements;
    }

    /**
     * Parses the text. The first syntax error, or the first part that has no MongoDB translation,
     * is thrown with its offset in the text.
     */
    public static SqlStatementList parse(String sql) throws SqlSyntaxException {
        SqlMongoLexer lexer = new SqlMongoLexer(CharStreams.fromString(sql));
        SqlMongoParser parser = new SqlMongoParser(new CommonTokenStream(lexer));
        List<SqlSyntaxException> errors = new ArrayList<>();
        BaseErrorListener listener = new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
                                    int charPositionInLine, String msg, RecognitionException e) {
                int offset = offendingSymbol instanceof Token ? Math.max(0, ((Token) offendingSymbol).getStartIndex())
                        : offsetOf(sql, line, charPositionInLine);
                errors.add(new SqlSyntaxException(String.format("line %d:%d %s", line, charPositionInLine + 1, msg),
                        offset, e));
            }
        };
        lexer.removeErrorListeners();
        parser.removeErrorListeners();
        lexer.addErrorListener(listener);
        parser.addErrorListener(listener);
        ParseContext tree = parser.parse();
        if (!errors.isEmpty()) {
            throw errors.get(0);
        }
        try {
            return new SqlStatementList((List<SqlStatement>) new StatementListVisitor(sql).visit(tree));
        } catch (SqlException e) {
            throw new SqlSyntaxException(e.getMessage(), e.getOffset(), e);
        } catch (RuntimeException e) {
            throw new SqlSyntaxException(e.getMessage() != null ? e.getMessage() : e.toString(), 0, e);
        }
    }

    private static int offsetOf(String text, int line, int column) {
        int offset = 0;
        for (int l = 1; l < line && offset >= 0; l++) {
            offset = text.indexOf('\n', offset) + 1;
        }
        return Math.max(0, offset) + column;
    }

    public int size() {
        return statements.size();
    }

    /**
     * The statement at a character offset of the text: the one that contains it (both ends
     * included), else the last one before it, else the first. Null when there is none.
     */
    public SqlStatement getStatement(int offset) {
        SqlStatement found = null;
        for (SqlStatement statement : statements) {
            if (statement.getStartIndex() <= offset) {
                found = statement;
            }
        }
        if (found == null && !statements.isEmpty()) {
            found = statements.get(0);
        }
        return found;
    }

    public List<SqlStatement> getStatements() {
        return statements;
    }
}

/*
 * Wraps one top-level statement and derives its position from the statement body's tokens. Offsets
 * are character indexes into the input, with an exclusive end, and getText cuts the source by that
 * range. The line comes from the statement's first token at construction and can be overwritten.
 * The remaining methods inspect the tree: whether a result is present, which expression a query
 * runs against, and whether the statement declares an async function.
 */
package t3.utils.shell.parse;

import org.antlr.v4.runtime.misc.Interval;
import org.pmw.tinylog.Logger;

import t3.utils.shell.grammar.generated.ShellGrammarParser.ArgumentListContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.ExpressionContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.FunctionDeclarationContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.ObjectLiteralContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.ObjectPropertyContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.ResultContext;
import t3.utils.shell.grammar.generated.ShellLexer;
import t3.utils.shell.grammar.generated.ShellGrammarParser.StatementBodyContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.StatementContext;

public class ShellToken {

    /**
     * ANTLR's 1-based line of the statement's first token until setLine replaces it.
     */
    private int line;
    private final StatementContext context;

    /**
     * Initialize the {@link ShellToken} object.
     *
     * @param context The statement context.
     */
    public ShellToken(StatementContext context) {
        this.context = context;
        this.line = context.getStart().getLine();
    }

    /**
     * @return Returns the statement context.
     */
    public StatementContext getContext() {
        return this.context;
    }

    public int getStartOffset() {
        // Uses the statement body's first token, not the statement context's, so anything in the
        // statement outside the body is left out of the range.
        return this.context.statementBody().getStart().getStartIndex();
    }

    /**
     * The end is exclusive: a body spanning indexes 5 to 8 gives 9. A body with no stop token
     * yields an empty range at the start.
     */
    public int getEndOffset() {
        if (context.statementBody().getStop() == null) {
            return getStartOffset();
        } else {
            int start = getStartOffset();
            int end = context.statementBody().getStop().getStopIndex() + 1;
            // A stop before the start is logged, then clamped by Math.max so the range never runs
            // backward.
            if (end < start) {
                Logger.error(String.format("The end offset (%d) of the statement (%s) is smaller than the start offset (%d).", end, context.getText(), start));
            }
            return Math.max(start, end);
        }
    }

    /** Same as {@link #getStartOffset()}. */
    public int getStart() {
        return getStartOffset();
    }

    /** Same as {@link #getEndOffset()}. */
    public int getEnd() {
        return getEndOffset();
    }

    /** The statement's source text, from {@link #getStartOffset()} to {@link #getEndOffset()}. */
    public String getText() {
        int start = getStartOffset();
        int end = getEndOffset();
        // An empty or unknown range falls back to the body's getText, which joins token texts
        // without hidden tokens.
        if (start < 0 || end <= start) {
            return context.statementBody().getText();
        }
        // Interval.of is inclusive, so start 5 and end 9 select indexes 5 to 8, four characters.
        return context.statementBody().getStart().getInputStream().getText(Interval.of(start, end - 1));
    }

    public int getLine() {
        return this.line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public boolean hasDatabaseContext() {
        StatementBodyContext statementBody = this.context.statementBody();
        ResultContext result = statementBody.result();
        // statements starting with token type Use take the result from the first object argument's property
        if (statementBody.getStart().getType() == ShellLexer.Use) {
            ExpressionContext expression = statementBody.expression();
            if (expression == null) {
                return result != null;
            }
            ArgumentListContext argumentList = expression.argumentList();
            if (argumentList == null) {
                return result != null;
            }
            ObjectLiteralContext objectLiteralContext = argumentList.getRuleContext(ObjectLiteralContext.class, 0);
            if (objectLiteralContext == null) {
                return result != null;
            }
            ObjectPropertyContext objectPropertyContext = objectLiteralContext.getRuleContext(ObjectPropertyContext.class, 0);
            if (objectPropertyContext == null) {
                return result != null;
            }
            result = objectPropertyContext.result();
        }

        return result != null;
    }

    /**
     * The expression that names the collection of a find or aggregate statement, e.g.
     * {@code db.getCollection("orders")} of {@code db.getCollection("orders").find({}).sort({a: 1})};
     * the whole statement body when it holds no such call.
     */
    public org.antlr.v4.runtime.ParserRuleContext getTarget() {
        org.antlr.v4.runtime.ParserRuleContext target = findQueryTarget(context.statementBody());
        return target != null ? target : context.statementBody();
    }

    /**
     * Depth-first search in child order that returns the receiver of the first member access named
     * find, findOne or aggregate. For db.c.find({}).sort({a: 1}), the outer sort access does not
     * match, so the search reaches find's access inside it and returns db.c. Leaf nodes have no
     * children, so the recursion ends there.
     */
    private static org.antlr.v4.runtime.ParserRuleContext findQueryTarget(org.antlr.v4.runtime.tree.ParseTree node) {
        if (node instanceof t3.utils.shell.grammar.generated.ShellGrammarParser.MemberDotExpressionContext) {
            t3.utils.shell.grammar.generated.ShellGrammarParser.MemberDotExpressionContext member =
                    (t3.utils.shell.grammar.generated.ShellGrammarParser.MemberDotExpressionContext) node;
            String name = member.identifierName() == null ? "" : member.identifierName().getText();
            if (name.equals("find") || name.equals("findOne") || name.equals("aggregate")) {
                return member.expressionBase();
            }
        }
        for (int i = 0; node != null && i < node.getChildCount(); i++) {
            org.antlr.v4.runtime.ParserRuleContext found = findQueryTarget(node.getChild(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Whether the statement declares an async function ({@code async function f() {...}}). Like any
     * function declaration it is hoisted: it runs ahead of the script's other statements.
     */
    public boolean isAsync() {
        // A statement without a body counts as not async.
        FunctionDeclarationContext declaration = context.statementBody() == null ? null
                : context.statementBody().functionDeclaration();
        return declaration != null && declaration.Async() != null;
    }
}

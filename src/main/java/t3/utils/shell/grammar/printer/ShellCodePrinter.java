package t3.utils.shell.grammar.printer;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;

import t3.utils.shell.grammar.generated.ShellGrammarParser.ProgramContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.StatementContext;

/**
 * Prints parsed shell code back as text: each statement as written (comments and line breaks
 * inside it kept), one statement a line, each ended by a semicolon except the last.
 */
public final class ShellCodePrinter {

    private ShellCodePrinter() {
    }

    public static String format(ProgramContext program) {
        List<StatementContext> statements = new ArrayList<>();
        for (StatementContext statement : program.statement()) {
            if (statement.statementBody() != null) {
                statements.add(statement);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < statements.size(); i++) {
            sb.append(format(statements.get(i), i == statements.size() - 1));
        }
        return sb.toString();
    }

    /** The statement's body text; all but the last statement get ";" and a line break. */
    public static String format(StatementContext statement, boolean isLastStatement) {
        if (statement.statementBody() == null) {
            return "";
        }
        String body = sourceText(statement.statementBody()).trim();
        return isLastStatement ? body : body + ";\n";
    }

    private static String sourceText(ParserRuleContext ctx) {
        if (ctx.getStart() == null || ctx.getStop() == null || ctx.getStop().getStopIndex() < ctx.getStart().getStartIndex()) {
            return ctx.getText();
        }
        return ctx.getStart().getInputStream().getText(
                new Interval(ctx.getStart().getStartIndex(), ctx.getStop().getStopIndex()));
    }
}

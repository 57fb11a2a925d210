/*
 * Listener that adds a ShellToken to the caller's list for each statement at nesting depth 1, so
 * statements inside blocks or function bodies are skipped. The depth counter relies on the walker
 * pairing every enterStatement with an exitStatement.
 */
package t3.utils.shell.parse;

import java.util.List;

import t3.utils.shell.grammar.generated.ShellGrammarParserBaseListener;
import t3.utils.shell.grammar.generated.ShellGrammarParser.StatementContext;

class StatementCollector extends ShellGrammarParserBaseListener {

    final List statements;
    private int depth = 0;

    StatementCollector(List statements) {
        this.statements = statements;
    }

    @Override
    public void enterStatement(StatementContext context) {
        ++this.depth;
        if (this.depth == 1) {
            this.statements.add(new ShellToken(context));
        }
    }

    @Override
    public void exitStatement(StatementContext context) {
        --this.depth;
    }
}

/*
 * Parse-tree listener that records the line numbers of error nodes met during a walk, as strings,
 * into a set supplied by the caller.
 */
package t3.utils.functions;

import java.util.Set;

import org.antlr.v4.runtime.tree.ErrorNode;

import t3.utils.shell.grammar.generated.ShellGrammarParserBaseListener;

class ErrorLineCollector extends ShellGrammarParserBaseListener {
		final Set<String> errorLines;
		final MongoFunctionStore store;

		ErrorLineCollector(MongoFunctionStore store, Set<String> lines) {
			this.store = store;
			this.errorLines = lines;
		}

		@Override
		public void visitErrorNode(ErrorNode node) {
			// Stops adding once MAX_REPORTED_ERRORS lines are held; a repeated line adds nothing
			// because the set drops duplicates.
			if (errorLines.size() < MongoFunctionStore.MAX_REPORTED_ERRORS) {
				errorLines.add("" + node.getSymbol().getLine());
			}
		}
	}

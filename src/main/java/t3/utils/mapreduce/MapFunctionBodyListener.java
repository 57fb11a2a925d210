package t3.utils.mapreduce;

import t3.utils.shell.grammar.generated.ShellGrammarParser;
import t3.utils.shell.grammar.generated.ShellGrammarParserBaseListener;

/**
 * Walks a parsed map function and puts a statement at the start of its body and another at its
 * end; the result is the whole code with both in place, or null when the code holds no function.
 */
class MapFunctionBodyListener extends ShellGrammarParserBaseListener {

    private final String code;
    private final String prefixStatement;
    private final String postfixStatement;

    private int bodyStart = -1;
    private int bodyEnd = -1;

    MapFunctionBodyListener(String code, String prefixStatement, String postfixStatement) {
        this.code = code;
        this.prefixStatement = prefixStatement;
        this.postfixStatement = postfixStatement;
    }

    @Override
    public void enterFunctionBody(ShellGrammarParser.FunctionBodyContext ctx) {
        // Only the outermost function, the map function itself, is changed.
        if (bodyStart >= 0 || ctx.OpenBrace() == null || ctx.CloseBrace() == null
                || ctx.CloseBrace().getSymbol().getStartIndex() < 0) {
            return;
        }
        bodyStart = ctx.OpenBrace().getSymbol().getStopIndex() + 1;
        bodyEnd = ctx.CloseBrace().getSymbol().getStartIndex();
    }

    String getResult() {
        if (bodyStart < 0 || bodyEnd < bodyStart || bodyEnd > code.length()) {
            return null;
        }
        return code.substring(0, bodyStart) + prefixStatement + code.substring(bodyStart, bodyEnd)
                + postfixStatement + code.substring(bodyEnd);
    }
}

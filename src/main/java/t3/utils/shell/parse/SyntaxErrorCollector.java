/*
 * ANTLR error listener that records each reported syntax error as a SyntaxError in the list it is
 * given. The line is converted to 0-based, and the column is kept as ANTLR reports it.
 */
package t3.utils.shell.parse;

import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

import t3.utils.parsing.diagnostics.SyntaxError;

class SyntaxErrorCollector extends BaseErrorListener {

    final List errors;

    SyntaxErrorCollector(List errors) {
        this.errors = errors;
    }

    public void syntaxError(Recognizer<?, ?> recognizer,
                            Object offendingSymbol, // might be a Token,
                                                    // might be a CommonToken
                            int line, int charPositionInLine, String msg,
                            RecognitionException e) {
        // A token offender is marked over its text length, at least 1. Offenders that are not
        // tokens, such as the null that lexer errors pass, mark one character.
        int length = 1;
        if (offendingSymbol instanceof Token) {
            length = Math.max(1, ((Token)offendingSymbol).getText().length());
        }
        errors.add(new SyntaxError(line - 1, charPositionInLine, length, msg));
    }
}

package t3.utils.codec.javascript.parser;

import org.antlr.v4.runtime.CommonTokenStream;

/**
 * The shell grammar's lexer over a JavaScript text, able to hand its tokens to a parser.
 */
public class ShellLexer extends t3.utils.shell.grammar.generated.ShellLexer {

    public ShellLexer(String input) {
        super(input);
    }

    /** A parser reading this lexer's tokens. */
    public ShellParser createParser() {
        // Each call makes a new token stream and parser.
        return new ShellParser(new CommonTokenStream(build()));
    }
}

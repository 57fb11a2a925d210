package t3.utils.codec.javascript.parser;

import org.antlr.v4.runtime.TokenStream;

import t3.utils.shell.grammar.generated.ShellGrammarParser;

/**
 * The shell grammar's parser for a whole JavaScript program.
 */
public class ShellParser extends ShellGrammarParser {

    public ShellParser(TokenStream input) {
        super(input);
    }

    /** Parses the input as a program (a list of statements). */
    public ProgramContext parseProgram() {
        // Parsing starts at the grammar's program rule, not at functionProgram as FunctionInfo
        // uses.
        return program();
    }
}

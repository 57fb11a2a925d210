/*
 * Listener walked over a finished parse tree that appends extra diagnostics to the list it is
 * given. It adds one SyntaxError for each error node the parser left in the tree, and one for each
 * hashtag the JSON reader rejects. ShellParser walks it after parsing, writing into the same list
 * as the parser's own errors.
 */
package t3.utils.shell.parse;

import java.util.List;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.parsing.diagnostics.SyntaxError;
import t3.utils.shell.grammar.generated.ShellGrammarParser.HashtagContext;
import t3.utils.shell.grammar.generated.ShellGrammarParserBaseListener;
import t3.utils.codec.json.reader.JsonReader;

class ErrorVisitor extends ShellGrammarParserBaseListener  {

    final List errors;

    ErrorVisitor(List errors) {
        this.errors = errors;
    }

    @Override
    public void visitErrorNode(ErrorNode node) {
        Token token = node.getSymbol();
        int line = token.getLine();
        int column = token.getCharPositionInLine();
        int start = token.getStartIndex();
        int stop = token.getStopIndex();
        int length = 1;
        // The length spans the token's characters, e.g. start 4 and stop 6 give 3. It stays 1 when
        // the token has no valid index range. Lines are stored 0-based, converted from ANTLR's
        // 1-based numbering.
        if (start >= 0 && stop >= start) {
            length = stop - start + 1;
        }
        errors.add(new SyntaxError(line - 1, column, length, node.getText()));
    }

    @Override
    public void enterHashtag(HashtagContext context) {
        TerminalNode hashtagChar = context.Hashtag();
        TerminalNode identifierName = context.identifier().Identifier();
        if (hashtagChar != null && identifierName != null) {
            // Checks the hashtag by parsing it as a property value. On failure the error spans
            // from the hash character to the end of the identifier, e.g. #abc at indexes 10 to 13
            // gives length 4.
            String text = "{ property : " + hashtagChar.getText() + identifierName.getText() + " }";
            try {
                (new JsonReader()).parse(text, false);
            } catch (InvalidJsonException e) {
                Token token1 = hashtagChar.getSymbol();
                Token token2 = identifierName.getSymbol();
                int line = token1.getLine();
                int column = token1.getCharPositionInLine();
                int start = token1.getStartIndex();
                int stop = token2.getStopIndex();
                int length = 1;
                if (start >= 0 && stop >= start) {
                    length = stop - start + 1;
                }
                errors.add(new SyntaxError(line - 1, column, length, "unrecognized hashtag - " + hashtagChar.getText() + identifierName.getText()));
            }

        }
    }
}

/*
 * Rewrites a map function so that given statements run before and after its body. The code is
 * prefixed so that it parses as an assignment, a listener builds the wrapped text from the parse
 * tree, and the prefix is cut off again.
 */
package t3.utils.mapreduce;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.pmw.tinylog.Logger;

import t3.utils.codec.javascript.parser.ShellLexer;
import t3.utils.codec.javascript.parser.ShellParser;

public class MapFunctionWrapper {

  public static String wrapMapFunction(String code, String prefixStatement, String postfixStatement) {
    String prefix = "var mapFunction = ";
    code = prefix + code;
    ShellLexer lexer = new ShellLexer(code);
    ShellParser parser = lexer.createParser();

    MapFunctionBodyListener listener = new MapFunctionBodyListener(code, prefixStatement, postfixStatement);

    ParseTreeWalker.DEFAULT.walk(listener, parser.parseProgram());
    if (parser.getNumberOfSyntaxErrors() > 0) {
      Logger.warn("Syntax errors: " + parser.getNumberOfSyntaxErrors());
    }

    String wrapped = listener.getResult();
    // The result is null when the listener produced nothing; otherwise the added prefix is
    // stripped, leaving a bare function.
    return wrapped != null ? wrapped.substring(prefix.length()) : null;
  }
}

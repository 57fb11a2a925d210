package t3.utils.codec.javascript.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

import t3.utils.shell.grammar.generated.ShellGrammarParser;
import t3.utils.shell.grammar.generated.ShellGrammarParser.AnonymousFunctionContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.FormalParameterContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.FormalParameterListContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.FunctionExpressionProgramContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.FunctionProgramContext;
import t3.utils.shell.grammar.generated.ShellLexer;

/**
 * A JavaScript function expression read by the shell grammar (e.g. a map-reduce function): its
 * syntax errors and the names of its parameters.
 */
public class FunctionInfo {

    private final List<String> errors = new ArrayList<>();
    private final List<String> parameters = new ArrayList<>();

    public FunctionInfo(String code) {
        ShellGrammarParser parser = new ShellGrammarParser(new CommonTokenStream(new ShellLexer(code).build()));
        // The default listener prints to the console. Replacing it collects every syntax error
        // into the list instead.
        parser.removeErrorListeners();
        parser.addErrorListener(new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
                    int charPositionInLine, String msg, RecognitionException e) {
                errors.add(String.format("line %d:%d %s", line, charPositionInLine, msg));
            }
        });
        // Syntax errors are collected during this call, so errors may hold parser messages even
        // when a function expression is found.
        FunctionProgramContext program = parser.functionProgram();
        // Any other program form counts as invalid and yields no parameters.
        if (!(program instanceof FunctionExpressionProgramContext)) {
            errors.add("not a function expression, e.g. function (x, y) { return x + y; }");
            return;
        }
        AnonymousFunctionContext function = ((FunctionExpressionProgramContext) program).anonymousFunction();
        FormalParameterListContext list = function.formalParameterList();
        // An arrow function's own parameter part replaces the plain list. A single bare parameter,
        // as in x => x, is its identifier.
        if (function.arrowFunctionParameters() != null) {
            list = function.arrowFunctionParameters().formalParameterList();
            if (function.arrowFunctionParameters().identifier() != null) {
                parameters.add(function.arrowFunctionParameters().identifier().getText());
            }
        }
        // No list means no parameters, e.g. function () {}.
        if (list != null) {
            for (FormalParameterContext parameter : list.formalParameter()) {
                // The assignable's text is taken as written.
                parameters.add(parameter.assignable().getText());
            }
        }
    }

    /** Whether the code is one function expression without syntax errors. */
    public boolean isValid() {
        return errors.isEmpty();
    }

    public List<String> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    /** The parameter names, in order. */
    public List<String> getParameters() {
        return Collections.unmodifiableList(parameters);
    }
}

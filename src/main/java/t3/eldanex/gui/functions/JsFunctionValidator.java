package t3.eldanex.gui.functions;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.PolyglotException;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.SourceSection;

import t3.utils.codec.js.functions.FunctionDetails;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.jsoneditor.JsonValidator;

/**
 * Checks the body of a stored JavaScript function: it must parse as JavaScript (parsed only,
 * never run) and be a single function. The normalized form is the trimmed source.
 */
public class JsFunctionValidator implements JsonValidator {

    @Override
    public boolean validateJson(String json, boolean strict) throws InvalidJsonException {
        normalize(json);
        return true;
    }

    @Override
    public String normalize(String js) throws InvalidJsonException {
        String source = js == null ? "" : js.trim();
        if (source.isEmpty()) {
            throw new InvalidJsonException("The function body is empty", 1, 1, 0);
        }
        try (Context context = Context.newBuilder("js").option("engine.WarnInterpreterOnly", "false").build()) {
            // Wrapped in parentheses so that an anonymous function parses as an expression.
            context.parse(Source.create("js", "(" + source + "\n)"));
        } catch (PolyglotException e) {
            if (!e.isSyntaxError()) {
                throw e;
            }
            SourceSection at = e.getSourceLocation();
            int line = at == null ? 1 : at.getStartLine();
            int column = at == null ? 1 : Math.max(1, at.getStartColumn() - (line == 1 ? 1 : 0));
            int offset = at == null ? 0 : Math.max(0, at.getCharIndex() - 1);
            throw new InvalidJsonException(e.getMessage(), line, column, offset);
        }
        if (!new FunctionDetails(source).isValid()) {
            throw new InvalidJsonException("The body must be a single JavaScript function", 1, 1, 0);
        }
        return source;
    }
}

package t3.utils.typescript;

import org.apache.commons.math3.util.Pair;
import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.PolyglotException;
import org.graalvm.polyglot.Value;

/**
 * One script context of the {@link TypeScriptEngine}, holding the code to work on. Not thread
 * safe: each user keeps its own context.
 */
public class TypeScriptContext implements AutoCloseable {

    private final Context context;
    private final Value formatFunction;
    private String code = "";

    TypeScriptContext(Context context, Value formatFunction) {
        this.context = context;
        this.formatFunction = formatFunction;
    }

    public void setCode(String code) {
        // Null is kept as empty code, so getCode and format never see null.
        this.code = code == null ? "" : code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Formats the current code. Returns the formatted code and the caret index moved along with
     * it; a null index counts as the start of the code.
     */
    public Pair<String, Integer> format(Integer index, int printWidth) throws TypeScriptException {
        // The caret is clamped to 0..code length before the script sees it. For the code "abc",
        // index 7 becomes 3 and -2 becomes 0.
        int caret = index == null ? 0 : Math.max(0, Math.min(index, code.length()));
        try {
            Value result = formatFunction.execute(code, caret, printWidth);
            return new Pair<>(result.getMember("code").asString(), result.getMember("index").asInt());
        } catch (PolyglotException | IllegalStateException e) {
            throw new TypeScriptException("Formatting failed: " + e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        // This frees only this context; the engine it was built on stays open.
        context.close();
    }
}

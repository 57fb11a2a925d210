package t3.utils.codec.js.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a stored JavaScript function's source declares: whether it is a function at all (a
 * function expression or an arrow function), and its argument names.
 */
public class FunctionDetails {

    /**
     * The whole source must match: an optional async, function with an optional generator star and
     * name, one parameter list without ')' inside, and a body ending in '}', with an optional ';'.
     */
    private static final Pattern FUNCTION = Pattern.compile("^\\s*(?:async\\s+)?function\\s*\\*?\\s*[\\w$]*\\s*\\(([^)]*)\\)\\s*\\{[\\s\\S]*\\}\\s*;?\\s*$");
    /**
     * Either a parenthesized list or one bare name comes before '=>', and the body is anything
     * non-empty.
     */
    private static final Pattern ARROW = Pattern.compile("^\\s*(?:async\\s+)?(?:\\(([^)]*)\\)|([\\w$]+))\\s*=>[\\s\\S]+$");

    private final boolean valid;
    private final List<String> arguments = new ArrayList<>();

    public FunctionDetails(String source) {
        String parameters = null;
        // Null reads as empty text, which matches neither pattern, so it is invalid.
        Matcher m = FUNCTION.matcher(source == null ? "" : source);
        if (m.matches()) {
            parameters = m.group(1);
        } else {
            m = ARROW.matcher(source == null ? "" : source);
            if (m.matches()) {
                // Group 1 is the parenthesized list, and group 2 a single bare name.
                parameters = m.group(1) != null ? m.group(1) : m.group(2);
            }
        }
        // An empty list still counts, so function () {} is valid with no arguments.
        valid = parameters != null;
        if (valid) {
            for (String parameter : parameters.split(",")) {
                String name = parameter.trim();
                // Empty pieces, from an empty list or a trailing comma, are dropped.
                if (!name.isEmpty()) {
                    arguments.add(name);
                }
            }
        }
    }

    /** True when the source is a single function. */
    public boolean isValid() {
        return valid;
    }

    /** The declared argument names (with any default values), in order. */
    public List<String> getArguments() {
        // The returned list is the field itself, not a copy.
        return arguments;
    }
}

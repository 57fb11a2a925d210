package t3.utils.docsview.editor.validation;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bson.BsonRegularExpression;

import t3.utils.docsview.editor.ValidationResult;

/**
 * Regular expressions, written /pattern/options or as the bare pattern; the pattern must compile.
 */
public class RegexValidator extends ValueValidator {

    @Override
    public ValidationResult validate(String input) {
        String s = input == null ? "" : input;
        String pattern = s;
        String options = "";
        // The last slash ends the pattern, so slashes inside it stay: "/a/b/i" gives pattern "a/b"
        // and options "i".
        int end = s.lastIndexOf('/');
        // A closing slash after the first one is needed; "/abc" is read as the bare pattern
        // "/abc".
        if (s.startsWith("/") && end > 0) {
            pattern = s.substring(1, end);
            options = s.substring(end + 1);
        }
        // Only the letters i, m, x and s; a bare pattern has no options.
        if (!options.matches("[imxs]*")) {
            return invalid("Unknown options: " + options);
        }
        try {
            // Compiled without the options, so only the pattern's syntax is checked.
            Pattern.compile(pattern);
        } catch (PatternSyntaxException e) {
            return invalid("Invalid pattern: " + e.getDescription());
        }
        return valid(new BsonRegularExpression(pattern, options));
    }

    @Override
    public String format(Object value) {
        if (value instanceof BsonRegularExpression) {
            BsonRegularExpression regex = (BsonRegularExpression) value;
            return "/" + regex.getPattern() + "/" + regex.getOptions();
        }
        if (value instanceof Pattern) {
            Pattern p = (Pattern) value;
            // The same four flags as letters as in the dialog; other flags are dropped.
            return "/" + p.pattern() + "/" + ((p.flags() & Pattern.CASE_INSENSITIVE) != 0 ? "i" : "")
                    + ((p.flags() & Pattern.MULTILINE) != 0 ? "m" : "")
                    + ((p.flags() & Pattern.COMMENTS) != 0 ? "x" : "")
                    + ((p.flags() & Pattern.DOTALL) != 0 ? "s" : "");
        }
        return super.format(value);
    }
}

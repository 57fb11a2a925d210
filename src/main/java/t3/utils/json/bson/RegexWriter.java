package t3.utils.json.bson;

import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;

import app.utils.FormatMode;

/**
 * Shell literal form of a regular expression: /pattern/flags.
 */
class RegexWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "/" + pattern(value) + "/" + options(value));
    }

    static String pattern(Object value) {
        return value instanceof Pattern ? ((Pattern) value).pattern() : ((BsonRegularExpression) value).getPattern();
    }

    /** The option letters in alphabetical order, e.g. "im". */
    static String options(Object value) {
        if (value instanceof BsonRegularExpression) {
            return ((BsonRegularExpression) value).getOptions();
        }
        int flags = ((Pattern) value).flags();
        StringBuilder letters = new StringBuilder();
        if ((flags & Pattern.CASE_INSENSITIVE) != 0) {
            letters.append('i');
        }
        if ((flags & Pattern.MULTILINE) != 0) {
            letters.append('m');
        }
        if ((flags & Pattern.DOTALL) != 0) {
            letters.append('s');
        }
        if ((flags & Pattern.UNICODE_CASE) != 0) {
            letters.append('u');
        }
        if ((flags & Pattern.COMMENTS) != 0) {
            letters.append('x');
        }
        return letters.toString();
    }
}

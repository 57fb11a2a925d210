package t3.utils.sqlmongo;

import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;

/**
 * The regular expression that a LIKE, GLOB or REGEXP pattern matches with.
 */
public class LikePattern extends ResolvedExpression {

    private LikePattern(String regex, String options) {
        super(new BsonRegularExpression(regex, options));
    }

    /**
     * LIKE: % is any text, _ one character, the escape character makes the next one literal. As
     * in SQLite, LIKE ignores case and must match the whole value.
     */
    public static LikePattern fromLike(String pattern, String escape) {
        Character esc = escapeChar(escape);
        StringBuilder regex = new StringBuilder("^");
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // An escape character as the last character has no next character and is treated like
            // any other character.
            if (esc != null && c == esc && i + 1 < pattern.length()) {
                // Each character is quoted alone, so regex metacharacters in the pattern match
                // literally.
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        // e.g. a_% with no escape gives ^ + quoted a + "." + ".*" + $, matched case-insensitively.
        return new LikePattern(regex.append('$').toString(), "i");
    }

    /** REGEXP: the pattern is a regular expression already; it may match any part of the value. */
    public static LikePattern fromRegexp(String pattern, String escape) {
        // No anchors and no options: it matches anywhere in the value and case counts. The escape
        // argument is not used.
        return new LikePattern(pattern, "");
    }

    /**
     * GLOB: * is any text, ? one character, [...] a character class; case counts and the whole
     * value must match. The escape character makes the next one literal.
     */
    public static LikePattern fromGlob(String pattern, String escape) {
        Character esc = escapeChar(escape);
        StringBuilder regex = new StringBuilder("^");
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (esc != null && c == esc && i + 1 < pattern.length()) {
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else if (c == '[') {
                // The search starts two places on, so a ] right after [ belongs to the set, e.g.
                // []a] matches ] or a.
                int end = pattern.indexOf(']', i + 2);
                // An unclosed [ matches itself.
                if (end < 0) {
                    regex.append(Pattern.quote("["));
                } else {
                    String set = pattern.substring(i + 1, end);
                    // A glob class is negated with ^, as in a regular expression.
                    regex.append('[').append(set.replace("\\", "\\\\")).append(']');
                    // Moves to the ]; the loop step then continues after the class.
                    i = end;
                }
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return new LikePattern(regex.append('$').toString(), "");
    }

    private static Character escapeChar(String escape) {
        // No ESCAPE, or an empty one, means no character is special as an escape.
        if (escape == null || escape.isEmpty()) {
            return null;
        }
        if (escape.length() != 1) {
            throw new IllegalArgumentException("ESCAPE expression must be a single character");
        }
        return escape.charAt(0);
    }

    public BsonRegularExpression getRegex() {
        return (BsonRegularExpression) getValue();
    }
}

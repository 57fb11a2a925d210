package app.utils;

import java.util.regex.Pattern;

/**
 * Converts between the flags of a Java {@link Pattern} and the option letters of a MongoDB
 * regular expression (i, m, s, x, u, d, c, t).
 */
public final class RegexFlags {

    /**
     * LETTERS is alphabetical and FLAGS[i] belongs to LETTERS[i]. Both arrays must keep the same
     * length and order, and that order gives flagsToString its alphabetical output.
     */
    private static final char[] LETTERS = {'c', 'd', 'i', 'm', 's', 't', 'u', 'x'};
    private static final int[] FLAGS = {Pattern.CANON_EQ, Pattern.UNIX_LINES, Pattern.CASE_INSENSITIVE,
            Pattern.MULTILINE, Pattern.DOTALL, Pattern.LITERAL, Pattern.UNICODE_CASE, Pattern.COMMENTS};

    private RegexFlags() {
    }

    /**
     * The option letters of the pattern flags, in alphabetical order: CASE_INSENSITIVE and
     * MULTILINE give "im".
     */
    public static String flagsToString(int flags) {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < FLAGS.length; i++) {
            if ((flags & FLAGS[i]) != 0) {
                letters.append(LETTERS[i]);
            }
        }
        return letters.toString();
    }

    public static String toFlagString(int flags) {
        return flagsToString(flags);
    }

    public static String toLetters(int flags) {
        return flagsToString(flags);
    }

    public static String toOptionString(int flags) {
        return flagsToString(flags);
    }

    /**
     * The pattern flags of the option letters; letters without a flag (such as "g") are ignored.
     */
    public static int toPatternFlags(String options) {
        int flags = 0;
        // Null options give no flags, that is 0.
        if (options == null) {
            return flags;
        }
        // Lowercased first, so "I" counts as "i". A repeated letter only sets the same flag again.
        for (char c : options.toLowerCase().toCharArray()) {
            for (int i = 0; i < LETTERS.length; i++) {
                if (LETTERS[i] == c) {
                    flags |= FLAGS[i];
                }
            }
        }
        return flags;
    }
}

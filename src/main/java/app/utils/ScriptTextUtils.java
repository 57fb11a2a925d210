package app.utils;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Text helpers for names and code taken from the shell editor: the plain text of a script whose
 * formatting failed, and the name a quoted JavaScript literal stands for.
 */
public final class ScriptTextUtils {

    private ScriptTextUtils() {
    }

    /**
     * The input as plain text: surrounding whitespace removed, line breaks made "\n"; null gives "".
     */
    public static String plainText(String input) {
        return TextUtils.normalizeText(input).strip();
    }

    /**
     * The value of the inside of a JavaScript string literal, with its escapes (e.g. "\'" or
     * "\u0041") resolved. Text that is not valid escaped text is returned as it is.
     */
    public static String normalize(String literal) {
        if (literal == null) {
            return null;
        }
        try {
            return StringEscapeUtils.unescapeEcmaScript(literal);
        } catch (IllegalArgumentException e) {
            return literal;
        }
    }
}

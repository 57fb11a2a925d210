package t3.utils.jsoneditor;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Escapes names and values for lists shown to the user or copied: a text holding a comma, quote or
 * line break is quoted CSV-style ("a,b" becomes "\"a,b\""), other text stays as it is. Also gives
 * the \\uXXXX form of single characters for the JSON character escapers.
 */
public final class CsvEscaper {

    /**
     * All four names refer to the one instance, which holds no state.
     */
    public static final CsvEscaper DEFAULT = new CsvEscaper();
    public static final CsvEscaper ESCAPER = DEFAULT;
    public static final CsvEscaper INSTANCE = DEFAULT;
    public static final CsvEscaper escaper = DEFAULT;

    private CsvEscaper() {
    }

    public String escape(String text) {
        // A null text stays null instead of being quoted.
        return text == null ? null : StringEscapeUtils.escapeCsv(text);
    }

    /**
     * The character as a JSON unicode escape, e.g. \u00e9.
     */
    public static char[] escape(char c) {
        // Four lowercase hex digits of the UTF-16 unit, so 'é' gives backslash, u, 00e9. A
        // character outside the BMP takes one call per surrogate.
        return String.format("\\u%04x", (int) c).toCharArray();
    }
}

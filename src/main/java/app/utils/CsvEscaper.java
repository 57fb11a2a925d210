package app.utils;

/**
 * Escapes text for a CSV field: text holding the separator, a quote or a line break is put in
 * quotes, with its quotes doubled.
 */
public final class CsvEscaper {

    public static final CsvEscaper DEFAULT = new CsvEscaper(',');
    /**
     * INSTANCE is the same object as DEFAULT, so both escape with a comma separator.
     */
    public static final CsvEscaper INSTANCE = DEFAULT;

    private final char separator;

    private CsvEscaper(char separator) {
        this.separator = separator;
    }

    public String escape(String text) {
        if (text == null) {
            return "";
        }
        if (text.indexOf(separator) < 0 && text.indexOf('"') < 0 && text.indexOf('\n') < 0 && text.indexOf('\r') < 0) {
            return text;
        }
        // Quotes are doubled inside the surrounding quotes: a"b becomes "a""b".
        return '"' + text.replace("\"", "\"\"") + '"';
    }
}

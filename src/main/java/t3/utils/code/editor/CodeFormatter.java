package t3.utils.code.editor;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.pmw.tinylog.Logger;

/**
 * Lays out query JSON (shell form, such as {a: ObjectId("...")}): on one line when that fits
 * within the width, otherwise one field a line. Text that doesn't parse as a document is returned
 * as it is.
 */
public class CodeFormatter {

    private static final JsonWriterSettings ONE_LINE = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();
    private static final JsonWriterSettings INDENTED = JsonWriterSettings.builder().outputMode(JsonMode.SHELL)
            .indent(true).indentCharacters("  ").build();

    private final int width;

    public CodeFormatter(int width) {
        this.width = width;
    }

    /**
     * The text laid out; null stays null.
     */
    public String format(String text) {
        // Null and blank text come back unchanged, before any parsing is tried.
        if (StringUtils.isBlank(text)) {
            return text;
        }
        try {
            Document document = Document.parse(text);
            String line = document.toJson(ONE_LINE);
            // The width is measured on the one-line form. For example, a one-line form of 8
            // characters is kept at width 20, while at width 5 the indented form is used.
            return line.length() <= width ? line : document.toJson(INDENTED);
        } catch (RuntimeException e) {
            Logger.debug("Not formatted, not a document: " + e.getMessage());
            return text;
        }
    }

    public static String format(String text, int width) {
        return new CodeFormatter(width).format(text);
    }
}

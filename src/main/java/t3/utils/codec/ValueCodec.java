package t3.utils.codec;

import app.utils.ValueFormatter;
import app.utils.document.DocumentField;
import t3.utils.codec.json.reader.JsonReader;
import t3.utils.jsoneditor.InvalidJsonException;

/**
 * Converts between single values and the shell text that editors show for them.
 */
public class ValueCodec {

    /**
     * Reads one value (document, array or scalar) from shell text; the field holds it as a BSON
     * value. With strict set, nothing but white space may follow it.
     */
    public static DocumentField parseField(String text, boolean strict) throws InvalidJsonException {
        Object value = new JsonReader().readValue(strict ? text : text.trim());
        return new DocumentField("", DocumentConverter.typeOf(value), value);
    }

    /** The value as shell text, e.g. ObjectId("..."). */
    public static String formatValue(Object value) {
        return new ValueFormatter().formatValue(value);
    }

    public DocumentField parse(String text) throws InvalidJsonException {
        return parseField(text, true);
    }

    public String format(Object value) {
        return formatValue(value);
    }
}

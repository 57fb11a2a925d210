package app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.utils.document.DocumentField;
import t3.utils.export.DumpFormat;
import t3.utils.json.bson.BsonWriters;
import t3.utils.json.bson.WriterRegistry;

/**
 * Turns field values into the text that views, tooltips and exports show: shell syntax through
 * the default writer registry, or plain text without type wrappers.
 */
public class ValueFormatter {

    private final WriterRegistry writers;

    public ValueFormatter() {
        this(BsonWriters.defaultRegistry());
    }

    public ValueFormatter(WriterRegistry writers) {
        this.writers = writers;
    }

    /** A formatter writing in the dialect of the given dump format. */
    public Dialect forFormat(DumpFormat format) {
        switch (format) {
            case JSON_MONGOEXPORT:
                return new Dialect(BsonWriters.shellRegistry(true));
            case JSON_MONGOSH:
                return new Dialect(BsonWriters.plainShellRegistry());
            case JSON_SIMPLE_MULTILINE:
                return new Dialect(BsonWriters.quotedRegistry());
            default:
                return new Dialect(BsonWriters.defaultRegistry());
        }
    }

    /** A formatter writing mongo shell syntax. */
    public Dialect getDefaultFormatter() {
        return new Dialect(BsonWriters.defaultRegistry());
    }

    public String formatFieldValue(DocumentField field) {
        return formatField(field);
    }

    /** The value in shell syntax; for a field, its value. */
    public String format(Object value) {
        return value instanceof DocumentField ? formatField((DocumentField) value) : formatValue(value);
    }

    public String formatValue(Object value) {
        return writers.toText(value, FormatMode.FIELD_VALUE_ONLY);
    }

    public String formatField(DocumentField field) {
        return writers.toText(field, FormatMode.FIELD_VALUE_ONLY);
    }

    /** An ObjectId's hex text and the time it holds (UTC); any other value as formatValue gives it. */
    public String formatObjectId(Object value) {
        if (value instanceof org.bson.types.ObjectId) {
            org.bson.types.ObjectId id = (org.bson.types.ObjectId) value;
            return id.toHexString() + " (" + id.getDate().toInstant() + ")";
        }
        return formatValue(value);
    }

    /** A string field's text without quotes; any other field as formatField gives it. */
    public String formatStringField(DocumentField field) {
        return field.getValue() instanceof String ? (String) field.getValue() : formatField(field);
    }

    /** Plain text: strings as they are, dates as UTC ISO text, numbers bare, others in shell syntax. */
    public String formatPlain(Object value) {
        if (value == null) {
            return "";
        } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value.toString();
        } else if (value instanceof Date) {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            return iso.format((Date) value);
        }
        return formatValue(value);
    }

    /** The full value text for a tooltip. */
    public String formatTooltip(Object value) {
        return formatValue(value);
    }

    /** Writes values in one text dialect. */
    public static class Dialect {

        private final WriterRegistry writers;

        Dialect(WriterRegistry writers) {
            this.writers = writers;
        }

        /** The value (a field writes its value) in the given mode. */
        public TextResult format(Object value, FormatMode mode) {
            return new TextResult(writers.toText(value, mode));
        }

        public TextResult format(Object value) {
            return format(value, FormatMode.FIELD_VALUE_ONLY);
        }
    }
}

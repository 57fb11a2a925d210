package t3.utils.json;

import app.utils.FormatMode;
import app.utils.TextResult;
import app.utils.document.DocumentField;
import t3.utils.codec.ValueCodec;
import t3.utils.errors.ParseException;
import t3.utils.export.DumpFormat;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.json.bson.BsonWriters;
import t3.utils.json.bson.WriterRegistry;

/**
 * Writes values as JSON text in a chosen dialect (compact shell syntax unless told otherwise) and
 * reads such text back.
 */
public class JsonCodec {

    private WriterRegistry writers = BsonWriters.extendedRegistry();

    /** The dialect of the given dump format. */
    public JsonCodec withFormat(DumpFormat format) {
        switch (format) {
            case JSON_MONGOEXPORT:
                writers = BsonWriters.shellRegistry(true);
                break;
            case JSON_MONGOSH:
                writers = BsonWriters.plainShellRegistry();
                break;
            case JSON_SIMPLE_MULTILINE:
                writers = BsonWriters.quotedRegistry();
                break;
            default:
                writers = BsonWriters.defaultRegistry();
        }
        return this;
    }

    /** Mongo shell syntax, one field per line. */
    public JsonCodec withDefaultFormat() {
        writers = BsonWriters.defaultRegistry();
        return this;
    }

    public JsonCodec indented() {
        return withDefaultFormat();
    }

    public JsonCodec pretty() {
        return withDefaultFormat();
    }

    public TextResult encode(Object value) {
        return new TextResult(writers.toText(value, FormatMode.NONE));
    }

    public TextResult write(Object value) {
        return encode(value);
    }

    public TextResult print(Object value) {
        return encode(value);
    }

    /**
     * Reads one value (document, array or scalar); the field holds it as a BSON value. With
     * strict set, nothing but white space may follow it.
     */
    public static DocumentField parse(String text, boolean strict) throws ParseException {
        try {
            return ValueCodec.parseField(text, strict);
        } catch (InvalidJsonException e) {
            throw new ParseException(e.getMessage(), e);
        }
    }
}

package t3.utils.mongo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import com.mongodb.DBRef;

import app.utils.FormatMode;
import app.utils.TextResult;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import t3.utils.codec.DocumentConverter;

/**
 * Turns the fields shown in a documents view back into the values stored in MongoDB, tells the
 * field type of a stored value, converts values between types, and writes fields out as shell JSON.
 */
public class ValueEncoder {

    /**
     * SHELL mode writes shell forms such as ObjectId(...) and NumberLong(...) instead of extended
     * JSON.
     */
    private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();
    private static final JsonWriterSettings SHELL_INDENTED = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build();

    /**
     * The value to store for a field: a Document for an object, a List for an array, the raw value
     * otherwise.
     */
    public Object encodeField(DocumentField field) {
        // A null field encodes as null.
        if (field == null) {
            return null;
        }
        if (field instanceof ObjectField) {
            return DocumentConverter.toDocument((ObjectField) field);
        }
        if (field instanceof ArrayField) {
            return DocumentConverter.toList((ArrayField) field);
        }
        return field.getValue();
    }

    /**
     * The field type of a stored value.
     */
    public FieldType typeOf(Object value) {
        if (value == null) {
            return FieldType.NULL;
        }
        if (value instanceof String) {
            return FieldType.STRING;
        }
        // Float counts as a double.
        if (value instanceof Double || value instanceof Float) {
            return FieldType.NUMBER;
        }
        // Short and Byte count as 32-bit integers.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return FieldType.NUMBER_INT;
        }
        if (value instanceof Long) {
            return FieldType.NUMBER_LONG;
        }
        // BigDecimal counts as decimal, like Decimal128.
        if (value instanceof Decimal128 || value instanceof BigDecimal) {
            return FieldType.NUMBER_DECIMAL;
        }
        if (value instanceof Boolean) {
            return FieldType.BOOLEAN;
        }
        if (value instanceof ObjectId) {
            return FieldType.OBJECT_ID;
        }
        if (value instanceof Date) {
            return FieldType.DATE;
        }
        if (value instanceof BsonTimestamp) {
            return FieldType.TIMESTAMP;
        }
        if (value instanceof Binary || value instanceof byte[]) {
            return FieldType.BINARY;
        }
        if (value instanceof Document) {
            return FieldType.OBJECT;
        }
        if (value instanceof List) {
            return FieldType.ARRAY;
        }
        if (value instanceof Pattern || value instanceof org.bson.BsonRegularExpression) {
            return FieldType.REGEX;
        }
        if (value instanceof DBRef) {
            return FieldType.DBREF;
        }
        // CodeWithScope extends Code, so it must be tested first; in the other order it would come
        // out as CODE.
        if (value instanceof CodeWithScope) {
            return FieldType.CODE_WITH_SCOPE;
        }
        if (value instanceof Code) {
            return FieldType.CODE;
        }
        if (value instanceof Symbol) {
            return FieldType.SYMBOL;
        }
        if (value instanceof MinKey) {
            return FieldType.MIN_KEY;
        }
        if (value instanceof MaxKey) {
            return FieldType.MAX_KEY;
        }
        // Any other value, e.g. a Map that is not a Document, is UNKNOWN.
        return FieldType.UNKNOWN;
    }

    /**
     * True for the types whose values {@link #convert} can turn into another type.
     */
    public static boolean isConvertible(FieldType type) {
        // Only the source type is checked here; target types other than these give null in
        // convert.
        switch (type) {
            case STRING:
            case NUMBER:
            case NUMBER_INT:
            case NUMBER_LONG:
            case NUMBER_DECIMAL:
            case BOOLEAN:
            case DATE:
            case OBJECT_ID:
                return true;
            default:
                return false;
        }
    }

    /**
     * Converts a value of type from into type to, or returns null when it has no such form (e.g.
     * the string "abc" as a number).
     */
    public Object convert(FieldType from, Object value, FieldType to) {
        if (value == null || !isConvertible(from)) {
            return null;
        }
        try {
            switch (to) {
                case STRING:
                    // Dates are written in shell JSON form rather than through Date.toString().
                    return value instanceof Date ? valueJson(value, false) : value.toString();
                case NUMBER:
                    return toNumber(value).doubleValue();
                case NUMBER_INT:
                    // intValue truncates and wraps: 3.9 gives 3, and the long 4294967297 gives 1.
                    return toNumber(value).intValue();
                case NUMBER_LONG:
                    return toNumber(value).longValue();
                case NUMBER_DECIMAL:
                    // Goes through the number's text, so the double 0.1 becomes exactly 0.1, not
                    // its binary expansion.
                    return new Decimal128(new BigDecimal(toNumber(value).toString()));
                case BOOLEAN:
                    if (value instanceof String) {
                        String s = ((String) value).trim();
                        // Strings other than true or false in any case give null, not false.
                        return "true".equalsIgnoreCase(s) ? Boolean.TRUE : "false".equalsIgnoreCase(s) ? Boolean.FALSE : null;
                    }
                    // Any number but 0 gives true.
                    return toNumber(value).doubleValue() != 0d;
                case DATE:
                    if (value instanceof ObjectId) {
                        // The time stored in the ObjectId, to the second.
                        return ((ObjectId) value).getDate();
                    }
                    // Numbers and numeric strings count as milliseconds since the epoch:
                    // "86400000" is one day after it.
                    return new Date(toNumber(value).longValue());
                case OBJECT_ID:
                    // Only a valid 24-digit hex string converts; anything else gives null.
                    return value instanceof String && ObjectId.isValid((String) value) ? new ObjectId((String) value) : null;
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Number toNumber(Object value) {
        if (value instanceof Decimal128) {
            // Read as BigDecimal so the exact decimal value is kept; NaN and infinities throw here
            // and end as null in convert.
            return ((Decimal128) value).bigDecimalValue();
        }
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            // Booleans count as 1 and 0.
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Date) {
            // Dates count as milliseconds since the epoch.
            return ((Date) value).getTime();
        }
        // Any other value is parsed from its trimmed text: "1e3" works, "0x10" throws.
        return new BigDecimal(value.toString().trim());
    }

    /**
     * The value reached by following the path names from the document down; a number steps into a
     * list. Null when a step is missing.
     */
    public static Object getNested(Document doc, List pathParts) {
        Object current = doc;
        for (Object part : pathParts) {
            // Path parts may be any objects; each is used by its string form.
            String name = String.valueOf(part);
            if (current instanceof Document) {
                current = ((Document) current).get(name);
            } else if (current instanceof List) {
                try {
                    // A part that is not an index, or is out of range, gives null.
                    current = ((List) current).get(Integer.parseInt(name));
                } catch (RuntimeException e) {
                    return null;
                }
            } else {
                // Stepping into a scalar value gives null; an empty path gives the document
                // itself.
                return null;
            }
            // A stored null and a missing field both give null.
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    /**
     * The field's value as plain text: strings as they are, anything else as shell JSON.
     */
    public String toText(DocumentField field) {
        Object value = encodeField(field);
        if (value instanceof String) {
            return (String) value;
        }
        return valueJson(value, false);
    }

    public Formatter formatter() {
        return new Formatter();
    }

    static String valueJson(Object value, boolean indent) {
        // Wrapping the value in a one-field document lets the writer take any value; the text
        // between the first ':' and the last '}' is kept, e.g. {"v": 5} gives 5.
        String json = new Document("v", value).toJson(indent ? SHELL_INDENTED : SHELL);
        int start = json.indexOf(':') + 1;
        return json.substring(start, json.lastIndexOf('}')).trim();
    }

    /**
     * Writes fields and documents out as shell JSON.
     */
    public class Formatter {

        /**
         * FIELD_VALUE_ONLY gives the value alone; FIELD_WITH_FULL_PATHNAME gives
         * {"full.path": value}; the other modes give the field as {"name": value}.
         */
        public TextResult format(DocumentField field, FormatMode mode) {
            Object value = encodeField(field);
            switch (mode) {
                case FIELD_VALUE_ONLY:
                    return new TextResult(valueJson(value, false));
                case FIELD_WITH_FULL_PATHNAME:
                    // The dotted path becomes one key, not nested documents.
                    return new TextResult(new Document(field.getPath(), value).toJson(SHELL));
                default:
                    return new TextResult(new Document(field.getName(), value).toJson(SHELL));
            }
        }

        /**
         * A document (or object) as indented JSON; any other field as {"name": value}.
         */
        public TextResult formatItem(DocumentField item) {
            Object value = encodeField(item);
            // Only a root document, or one without a parent, is written bare; a nested object
            // keeps its name.
            if (value instanceof Document && (item.getRootDocument() == item || item.getParent() == null)) {
                return new TextResult(((Document) value).toJson(SHELL_INDENTED));
            }
            return new TextResult(new Document(item.getName(), value).toJson(SHELL_INDENTED));
        }
    }
}

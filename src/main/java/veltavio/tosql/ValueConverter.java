package veltavio.tosql;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.bson.BsonBinary;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Binary;
import org.bson.types.ObjectId;

/**
 * Converts an unwrapped document value into the Java class of the visited {@link SqlType}. A value
 * that has no form in that type throws, and {@link SqlValues#toSqlValue} turns it into NULL.
 */
class ValueConverter implements SqlTypeVisitor {

    /**
     * Relaxed mode writes numbers and dates as plain JSON values where it can, instead of wrapped
     * type objects.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    final Object value;

    ValueConverter(Object value) {
        this.value = value;
    }

    @Override
    public Object visitText() {
        // A String is returned as it is. Any other value is turned into its literal text.
        return value instanceof String ? value : SqlValues.toLiteral(value);
    }

    @Override
    public Object visitBytes() {
        if (value instanceof byte[]) {
            return value;
        }
        if (value instanceof Binary) {
            return ((Binary) value).getData();
        }
        if (value instanceof BsonBinary) {
            return ((BsonBinary) value).getData();
        }
        if (value instanceof ObjectId) {
            return ((ObjectId) value).toByteArray();
        }
        // The fallback is the UTF-8 bytes of the text form. A String that is not a valid ObjectId
        // therefore reaches this point through visitObjectId.
        return visitText().toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public Object visitObjectId() {
        if (value instanceof ObjectId) {
            return ((ObjectId) value).toByteArray();
        }
        if (value instanceof Number) {
            return SqlValues.longToObjectIdBytes(((Number) value).longValue());
        }
        // ObjectId.isValid accepts only the 24-hex-character form. Any other string falls through
        // to the padded text bytes below.
        if (value instanceof String && ObjectId.isValid((String) value)) {
            return new ObjectId((String) value).toByteArray();
        }
        return SqlValues.padToObjectIdLength((byte[]) visitBytes());
    }

    @Override
    public Object visitTimestamp() {
        return SqlValues.asDate(value).orElseGet(() -> {
            if (value instanceof Number) {
                return new Date(((Number) value).longValue());
            }
            throw new IllegalArgumentException("Cannot convert " + value.getClass().getSimpleName() + " to a timestamp");
        });
    }

    @Override
    public Object visitBool() {
        if (value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            // Any nonzero value is true, including 0.5 and NaN. -0.0 compares equal to 0d and
            // gives false.
            return ((Number) value).doubleValue() != 0d;
        }
        if (value instanceof String) {
            // parseBoolean is true only for "true" in any case, so "yes" and "1" give false.
            // Trimming lets " true " count.
            return Boolean.parseBoolean(((String) value).trim());
        }
        throw new IllegalArgumentException("Cannot convert " + value.getClass().getSimpleName() + " to a boolean");
    }

    /**
     * The value as relaxed extended JSON, e.g. {"a": 1} or "text".
     */
    @Override
    public Object visitJson() {
        // Wrapping the value in a document lets a bare scalar be written too. For example, {"v":
        // {"a": 1}} keeps {"a": 1}: the first ':' follows the key "v", and the last '}' closes the
        // wrapper.
        String json = new Document("v", value).toJson(JSON);
        int start = json.indexOf(':') + 1;
        return json.substring(start, json.lastIndexOf('}')).trim();
    }

    @Override
    public Object visitDouble() {
        return Double.valueOf(toNumber().doubleValue());
    }

    @Override
    public Object visitInt32() {
        // intValue narrows the value. "3.9" gives 3, and the long 4294967297 gives 1.
        return Integer.valueOf(toNumber().intValue());
    }

    @Override
    public Object visitInt64() {
        return Long.valueOf(toNumber().longValue());
    }

    private Number toNumber() {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Date) {
            // A Date counts as its milliseconds since the epoch.
            return ((Date) value).getTime();
        }
        if (value instanceof String) {
            // A trimmed string such as "1e3" parses. Other text throws NumberFormatException,
            // which is an IllegalArgumentException.
            return new java.math.BigDecimal(((String) value).trim());
        }
        throw new IllegalArgumentException("Cannot convert " + value.getClass().getSimpleName() + " to a number");
    }
}

package app.veltavio;

import java.math.BigDecimal;
import java.util.Date;

import com.google.gson.JsonElement;

import app.utils.document.FieldType;

/**
 * Converts the value of a SQL column, by the column's own type, into the value stored for one
 * target field type. Each subclass serves one target type; a conversion it does not offer throws
 * {@link ValueConversionException}.
 */
abstract class ColumnValueConverter {

    /**
     * The converter for values stored as the given field type; types without a converter of their
     * own keep the values as read.
     */
    static ColumnValueConverter forType(FieldType type) {
        switch (type) {
            case STRING:
            case CODE:
            case SYMBOL:
                return new StringValueMapper();
            case BOOLEAN:
                return new BooleanConverter();
            case NUMBER:
                return new NumericValueMapper();
            case NUMBER_LONG:
                return new LongConverter();
            case NUMBER_DECIMAL:
                return new Decimal128Converter();
            case OBJECT_ID:
                return new ObjectIdConverter();
            case DATE:
            case TIMESTAMP:
                return new DateValueMapper();
            case REGEX:
                return new RegexConverter();
            case NULL:
                return new NullValueMapper();
            default:
                return new BsonValueConverter();
        }
    }

    private ValueConversionException unsupported(String from, Object value) {
        return new ValueConversionException("Cannot convert the " + from + " value '" + value + "' with " + getClass().getSimpleName());
    }

    public Object convertString(String value) {
        throw unsupported("text", value);
    }

    public Object convertBoolean(Boolean value) {
        throw unsupported("boolean", value);
    }

    public Object convertBytes(byte[] value) {
        throw unsupported("binary", value == null ? null : value.length + " bytes");
    }

    public Object convertDate(Date value) {
        throw unsupported("date", value);
    }

    public Object convertDouble(Double value) {
        throw unsupported("floating point", value);
    }

    public Object convertInteger(Integer value) {
        throw unsupported("integer", value);
    }

    public Object convertLong(Long value) {
        throw unsupported("long integer", value);
    }

    /**
     * @param value a timestamp in epoch milliseconds
     */
    public Object convertTimestamp(Long value) {
        throw unsupported("timestamp", value);
    }

    public Object convertJson(JsonElement value) {
        throw unsupported("JSON", value);
    }

    public Object convertDecimal(BigDecimal value) {
        throw unsupported("decimal", value);
    }
}

package app.utils;

import java.math.BigDecimal;
import java.util.Optional;

import org.bson.types.Decimal128;

import app.utils.document.FieldType;

/**
 * Number handling for field values: reading numbers out of values (not text), converting between
 * number classes, comparing with a tolerance, and telling a column's explicit type from shell
 * constructors such as NumberLong(5).
 */
public final class FieldTypeResolver {

    private FieldTypeResolver() {
    }

    /** The number a value holds: a Number itself or a Decimal128; text stays text. */
    public static Optional<Number> toNumber(Object value) {
        if (value instanceof Decimal128) {
            return Optional.of(((Decimal128) value).bigDecimalValue());
        } else if (value instanceof Number) {
            return Optional.of((Number) value);
        }
        return Optional.empty();
    }

    public static Optional<Number> asNumber(Object value) {
        return toNumber(value);
    }

    /** The number as plain text, without exponent or trailing zeros ("1.50E3" gives "1500"). */
    public static String formatNumber(Number number) {
        if (number instanceof Integer || number instanceof Long) {
            return number.toString();
        }
        if ((number instanceof Double || number instanceof Float) && !Double.isFinite(number.doubleValue())) {
            return number.toString();
        }
        BigDecimal decimal = number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString());
        decimal = decimal.stripTrailingZeros();
        return decimal.signum() == 0 ? "0" : decimal.toPlainString();
    }

    public static String toText(Number number) {
        return formatNumber(number);
    }

    /** The number in the given class (Integer, Long, Double, Float, Short, Byte or BigDecimal). */
    @SuppressWarnings("unchecked")
    public static <T extends Number> T convert(Class<T> type, Number number) {
        if (number == null) {
            return null;
        } else if (type == Integer.class) {
            return (T) Integer.valueOf(number.intValue());
        } else if (type == Long.class) {
            return (T) Long.valueOf(number.longValue());
        } else if (type == Double.class) {
            return (T) Double.valueOf(number.doubleValue());
        } else if (type == Float.class) {
            return (T) Float.valueOf(number.floatValue());
        } else if (type == Short.class) {
            return (T) Short.valueOf(number.shortValue());
        } else if (type == Byte.class) {
            return (T) Byte.valueOf(number.byteValue());
        } else if (type == BigDecimal.class) {
            return (T) new BigDecimal(number.toString());
        }
        throw new IllegalArgumentException("Unsupported number type " + type);
    }

    /** The negated number, in the same class. */
    public static Number negate(Number number) {
        if (number instanceof Integer) {
            return -number.intValue();
        } else if (number instanceof Long) {
            return -number.longValue();
        } else if (number instanceof Float) {
            return -number.floatValue();
        } else if (number instanceof BigDecimal) {
            return ((BigDecimal) number).negate();
        } else if (number instanceof Decimal128) {
            return new Decimal128(((Decimal128) number).bigDecimalValue().negate());
        }
        return -number.doubleValue();
    }

    /** True when the two values differ by no more than the tolerance (or both are NaN). */
    public static boolean equalsWithTolerance(double a, double b, double tolerance) {
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return Double.isNaN(a) && Double.isNaN(b);
        }
        return a == b || Math.abs(a - b) <= tolerance;
    }

    /**
     * The shell constructor (such as NumberLong or ObjectId) that every non-blank value is written
     * with; empty when the values use none or different ones.
     */
    public static Optional<String> resolve(String[] values) {
        String found = null;
        for (String value : values) {
            if (value == null || value.isBlank()) {
                continue;
            }
            String text = value.trim();
            int paren = text.indexOf('(');
            if (paren <= 0 || !text.endsWith(")")) {
                return Optional.empty();
            }
            String name = text.substring(0, paren).trim();
            if (found != null && !found.equals(name)) {
                return Optional.empty();
            }
            found = name;
        }
        return Optional.ofNullable(found).filter(name -> toFieldType(name) != FieldType.UNKNOWN);
    }

    /** The field type a shell constructor builds, e.g. NumberLong gives NUMBER_LONG; UNKNOWN for others. */
    public static FieldType toFieldType(String constructor) {
        switch (constructor) {
            case "NumberInt": case "Int32": return FieldType.NUMBER_INT;
            case "NumberLong": case "Long": return FieldType.NUMBER_LONG;
            case "NumberDecimal": case "Decimal128": return FieldType.NUMBER_DECIMAL;
            case "ObjectId": return FieldType.OBJECT_ID;
            case "ISODate": case "Date": return FieldType.DATE;
            case "Timestamp": return FieldType.TIMESTAMP;
            case "BinData": case "UUID": return FieldType.BINARY;
            case "Symbol": return FieldType.SYMBOL;
            case "Code": return FieldType.CODE;
            default: return FieldType.UNKNOWN;
        }
    }
}

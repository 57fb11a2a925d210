package app.utils;

import java.math.BigDecimal;

import org.bson.types.Decimal128;

/**
 * A number of any type (int, long, double, Decimal128 ...) that compares by its value.
 */
public class ComparableNumber {

    private final BigDecimal value;

    private final Double nonFinite;

    public ComparableNumber(Number number) {
        nonFinite = (number instanceof Double || number instanceof Float)
                && (Double.isNaN(number.doubleValue()) || Double.isInfinite(number.doubleValue()))
                ? number.doubleValue() : null;
        if (number instanceof BigDecimal) {
            value = (BigDecimal) number;
        } else if (number instanceof Decimal128) {
            value = ((Decimal128) number).bigDecimalValue();
        } else if (number instanceof Double || number instanceof Float) {
            value = nonFinite != null ? null : BigDecimal.valueOf(number.doubleValue());
        } else {
            value = BigDecimal.valueOf(number.longValue());
        }
    }

    /**
     * Negative, zero or positive as this number is less than, equal to or greater than the other.
     */
    public int compareWith(ComparableNumber other) {
        if (nonFinite != null || other.nonFinite != null) {
            return Double.compare(nonFinite != null ? nonFinite : value.doubleValue(),
                    other.nonFinite != null ? other.nonFinite : other.value.doubleValue());
        }
        return value.compareTo(other.value);
    }
}

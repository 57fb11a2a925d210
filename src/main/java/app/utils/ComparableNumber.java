package app.utils;

import java.math.BigDecimal;

import org.bson.types.Decimal128;

/**
 * A number of any type (int, long, double, Decimal128 ...) that compares by its value.
 */
public class ComparableNumber {

    private final BigDecimal value;

    public ComparableNumber(Number number) {
        if (number instanceof BigDecimal) {
            value = (BigDecimal) number;
        } else if (number instanceof Decimal128) {
            value = ((Decimal128) number).bigDecimalValue();
        } else if (number instanceof Double || number instanceof Float) {
            // valueOf goes through Double.toString, so 0.1 becomes 0.1; a float is widened to
            // double first, so 0.1f compares as 0.10000000149011612.
            value = BigDecimal.valueOf(number.doubleValue());
        } else {
            value = BigDecimal.valueOf(number.longValue());
        }
    }

    /**
     * Negative, zero or positive as this number is less than, equal to or greater than the other.
     */
    public int compareWith(ComparableNumber other) {
        // compareTo ignores scale, so 2 and 2.0 compare equal.
        return value.compareTo(other.value);
    }
}

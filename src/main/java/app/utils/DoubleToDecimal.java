package app.utils;

import java.math.BigDecimal;

import org.bson.types.Decimal128;

/**
 * A floating point number on its way to a Decimal128: the decimal keeps the digits the double
 * prints with (0.1 stays 0.1, not 0.1000000000000000055...).
 */
public final class DoubleToDecimal {

    private final Double value;

    public DoubleToDecimal(Double value) {
        this.value = value;
    }

    /**
     * Null becomes 0; NaN and the infinities become their Decimal128 counterparts.
     */
    public Decimal128 toDecimal() {
        if (value == null) {
            return new Decimal128(0L);
        }
        if (value.isNaN()) {
            return Decimal128.NaN;
        }
        if (value.isInfinite()) {
            return value > 0 ? Decimal128.POSITIVE_INFINITY : Decimal128.NEGATIVE_INFINITY;
        }
        return new Decimal128(BigDecimal.valueOf(value));
    }
}

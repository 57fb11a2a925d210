/*
 * Targets decimal fields. Integers, longs, parseable strings and BigDecimals become Decimal128,
 * and doubles go through DoubleToDecimal. Dates become epoch-millisecond Longs instead, and
 * booleans become Integer 1 or 0.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

import org.bson.types.Decimal128;

import app.utils.DoubleToDecimal;

class Decimal128Converter extends ColumnValueConverter {
    @Override
    public Object convertDate(Date value) {
        return Long.valueOf((value != null) ? value.getTime() : 0L);
    }

    @Override
    public Object convertInteger(Integer value) {
        // A null box converts to a zero Decimal128.
        return new Decimal128((value != null) ? value.intValue() : 0);
    }

    @Override
    public Object convertLong(Long value) {
        return new Decimal128((value != null) ? value.longValue() : 0L);
    }

    @Override
    public Object convertBoolean(Boolean value) {
        return (value != null && value.booleanValue()) ? Integer.valueOf(1) : Integer.valueOf(0);
    }

    @Override
    public Object convertDouble(Double value) {
        return (new DoubleToDecimal(value)).toDecimal();
    }


    @Override
    public Object convertString(String value) {
        // Null or empty strings yield Integer 0, not a Decimal128.
        if (Strings.isNullOrEmpty(value)) {
            return Integer.valueOf(0);
        }
        try {
            return new Decimal128(new BigDecimal(value));
        } catch (Exception e) {
            // Any failure falls back to the base conversion, whether BigDecimal parsing fails, as
            // with "abc", or building the Decimal128 does.
            return super.convertString(value);
        }
    }


    @Override
    public Object convertDecimal(BigDecimal value) {
        return new Decimal128(value);
    }
}

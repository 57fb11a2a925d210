/*
 * Targets 64-bit integer fields, converting numbers, dates and numeric strings to Long. Booleans
 * and empty strings give Integer 1 or 0 instead.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

class LongConverter extends ColumnValueConverter {
    @Override
    public Object convertDate(Date value) {
        return Long.valueOf((value != null) ? value.getTime() : 0L);
    }

    @Override
    public Object convertInteger(Integer value) {
        // Unlike convertDate, there is no null check here: a null Integer throws
        // NullPointerException on unboxing, and the same holds for convertDouble and
        // convertDecimal.
        return Long.valueOf(value.longValue());
    }

    @Override
    public Object convertLong(Long value) {
        return value;
    }

    @Override
    public Object convertBoolean(Boolean value) {
        return (value != null && value.booleanValue()) ? Integer.valueOf(1) : Integer.valueOf(0);
    }

    @Override
    public Object convertDouble(Double value) {
        // Narrowing truncates toward zero: 3.9 gives 3, -3.9 gives -3, and NaN gives 0.
        return Long.valueOf(value.longValue());
    }


    @Override
    public Object convertString(String value) {
        if (Strings.isNullOrEmpty(value)) {
            return Integer.valueOf(0);
        }
        try {
            // "42" parses to 42L, while "4.2" or "12abc" throws and falls to the base conversion.
            return Long.valueOf(Long.parseLong(value));
        } catch (Exception e) {
            return super.convertString(value);
        }
    }


    @Override
    public Object convertDecimal(BigDecimal value) {
        return Long.valueOf(value.longValue());
    }
}

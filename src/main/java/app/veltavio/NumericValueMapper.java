/*
 * Converts column values to numbers: integers, longs and decimals become doubles, booleans become
 * 1 or 0, and numeric text is parsed, with text that does not parse left to the base converter.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

@SuppressWarnings("unused")
class NumericValueMapper extends ColumnValueConverter {
    @Override
    public Object convertDate(Date value) {
        // A null date maps to 0L; otherwise the result is a long count of epoch milliseconds, not
        // a double like the other numeric results.
        return value != null ? value.getTime() : 0L;
    }

    @Override
    public Object convertInteger(Integer value) {
        return value.doubleValue();
    }

    @Override
    public Object convertTimestamp(Long value) {
        return value.doubleValue();
    }

    @Override
    public Object convertBoolean(Boolean value) {
        // Null counts as false, and the result is an Integer 1 or 0 rather than a double.
        return (value != null && value) ? 1 : 0;
    }

    @Override
    public Object convertDouble(Double value) {
        return value;
    }

    @Override
    public Object convertString(String value) {
        // Null or empty text gives the Integer 0; "3.5" parses to 3.5, and text such as "abc"
        // fails to parse and falls back to the base converter.
        if (Strings.isNullOrEmpty(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value);
        } catch (Exception ex) {
            return super.convertString(value);
        }
    }

    @Override
    public Object convertDecimal(BigDecimal value) {
        return value.doubleValue();
    }
}

/*
 * Converts scalar column values to Boolean, treating any non-zero number, non-blank string or
 * non-empty byte array as true. Every other overload here hands its result to convertBoolean, so
 * overriding that one method changes every path.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;

class BooleanConverter extends ColumnValueConverter {
    @Override
    public Object convertBoolean(Boolean value) {
        // A null Boolean is returned as null, while the other overloads turn null input into
        // false.
        return value;
    }

    @Override
    public Object convertDouble(Double value) {
        return convertBoolean(Boolean.valueOf(value != null && value.doubleValue() != 0.0));
    }

    @Override
    public Object convertInteger(Integer value) {
        return convertBoolean(Boolean.valueOf(value != null && value.intValue() != 0));
    }

    @Override
    public Object convertLong(Long value) {
        return convertBoolean(Boolean.valueOf(value != null && value.longValue() != 0L));
    }

    @Override
    public Object convertString(String value) {
        // Only emptiness after trimming is checked: "  " gives false, yet "false" or "0" gives
        // true.
        return convertBoolean(Boolean.valueOf(!Strings.nullToEmpty(value).trim().isEmpty()));
    }

    @Override
    public Object convertBytes(byte[] value) {
        return convertBoolean(Boolean.valueOf(value != null && value.length > 0));
    }

    @Override
    public Object convertDecimal(BigDecimal value) {
        // BigDecimal.equals compares scale, so signum is used and 0.00 converts to false.
        return convertBoolean(Boolean.valueOf(value != null && value.signum() != 0));
    }
}

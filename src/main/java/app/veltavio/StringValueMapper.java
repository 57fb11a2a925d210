/*
 * Converts column values to text. Null strings become empty, byte arrays become Base64 text, and
 * dates are written in UTC as year-month-day and time to the second. Booleans, numbers, decimals,
 * longs and JSON are passed to TextUtils.toText.
 */
package app.veltavio;

import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import app.utils.TextUtils;

@SuppressWarnings("unused")
class StringValueMapper extends ColumnValueConverter {
    @Override
    public Object convertString(String value) {
        // A null string becomes "" rather than null.
        return Strings.nullToEmpty(value);
    }

    @Override
    public Object convertBoolean(Boolean value) {
        return TextUtils.toText(value);
    }

    @Override
    public Object convertBytes(byte[] value) {
        // Standard Base64 with padding, so the bytes 1, 2, 3 become "AQID".
        return BaseEncoding.base64().encode(value);
    }

    @Override
    public Object convertDate(Date value) {
        // Formatted in UTC with milliseconds dropped, so new Date(0) gives "1970-01-01 00:00:00";
        // a null date cannot be converted to an Instant, and the formatter is rebuilt on every
        // call.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(value.toInstant());
    }

    @Override
    public Object convertDouble(Double value) {
        return TextUtils.toText(value);
    }

    @Override
    public Object convertInteger(Integer value) {
        return TextUtils.toText(value);
    }

    @Override
    public Object convertJson(JsonElement value) {
        return TextUtils.toText(value);
    }

    @Override
    public Object convertTimestamp(Long value) {
        return TextUtils.toText(value);
    }

    @Override
    public Object convertDecimal(BigDecimal value) {
        return TextUtils.toText(value);
    }
}

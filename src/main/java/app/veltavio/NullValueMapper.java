/*
 * Converts every kind of column value to null, whatever the input, so any column routed through
 * this converter ends up empty in the output.
 */
package app.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;

@SuppressWarnings("unused")
class NullValueMapper extends ColumnValueConverter {
    @Override
    public Object convertString(String value) {
        return null;
    }

    @Override
    public Object convertBoolean(Boolean value) {
        return null;
    }

    @Override
    public Object convertBytes(byte[] value) {
        return null;
    }

    @Override
    public Object convertDate(Date value) {
        return null;
    }

    @Override
    public Object convertDouble(Double value) {
        return null;
    }

    @Override
    public Object convertInteger(Integer value) {
        return null;
    }

    @Override
    public Object convertJson(JsonElement value) {
        return null;
    }

    @Override
    public Object convertTimestamp(Long value) {
        return null;
    }

    @Override
    public Object convertDecimal(BigDecimal value) {
        return null;
    }
}

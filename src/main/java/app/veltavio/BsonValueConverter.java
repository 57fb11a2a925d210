/*
 * Prepares column values for BSON storage. Strings, booleans, dates and the numeric boxes pass
 * through unchanged, while byte arrays, JSON trees and BigDecimals are turned into their BSON-side
 * forms.
 */
package app.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;

import org.bson.types.Binary;
import org.bson.types.Decimal128;

import t3.utils.json.JsonElementConverter;

class BsonValueConverter extends ColumnValueConverter {
    @Override
    public Object convertString(String value) {
        return value;
    }

    @Override
    public Object convertBoolean(Boolean value) {
        return value;
    }

    @Override
    public Object convertBytes(byte[] value) {
        // A null array still yields a Binary, holding zero bytes, rather than null.
        return (value != null) ? new Binary(value) : new Binary(new byte[0]);
    }

    @Override
    public Object convertDate(Date value) {
        return value;
    }

    @Override
    public Object convertDouble(Double value) {
        return value;
    }

    @Override
    public Object convertInteger(Integer value) {
        return value;
    }

    @Override
    public Object convertJson(JsonElement value) {
        // A null JSON value returns null before JsonElementConverter is called; a null decimal
        // likewise stays null.
        if (value == null) {
            return null;
        }
        return JsonElementConverter.toPlainValue(value);
    }

    @Override
    public Object convertLong(Long value) {
        return value;
    }

    @Override
    public Object convertDecimal(BigDecimal value) {
        return (value != null) ? new Decimal128(value) : null;
    }
}

package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Legacy shell form of a 64-bit integer, with the number quoted so no digit is lost in a
 * JavaScript double: NumberLong("42").
 */
class LegacyNumberLongWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "NumberLong(\"" + value + "\")");
    }
}

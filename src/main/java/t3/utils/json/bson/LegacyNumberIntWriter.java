package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Legacy shell form of a 32-bit integer, with the number quoted: NumberInt("42").
 */
class LegacyNumberIntWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "NumberInt(\"" + value + "\")");
    }
}

package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Shell form of a 32-bit integer: NumberInt(42).
 */
class NumberIntWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "NumberInt(" + value + ")");
    }
}

package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Shell form of a 64-bit integer: NumberLong(42).
 */
class NumberLongWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "NumberLong(" + value + ")");
    }
}

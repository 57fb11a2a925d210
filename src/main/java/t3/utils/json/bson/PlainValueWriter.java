package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Writes the value's own text (toString), for numbers and booleans.
 */
class PlainValueWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, String.valueOf(value));
    }
}

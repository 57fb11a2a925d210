package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Writes the value's text as a double-quoted, escaped string.
 */
class StringValueWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, quote(value.toString()));
    }
}

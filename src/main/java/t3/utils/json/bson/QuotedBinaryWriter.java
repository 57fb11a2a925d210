package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Plain text form of binary data: the base64 text in double quotes.
 */
class QuotedBinaryWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "\"" + BinaryValues.base64(value) + "\"");
    }
}

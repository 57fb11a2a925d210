package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Legacy shell form of binary data, always BinData(subtype, "base64").
 */
class LegacyBinaryWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "BinData(" + (BinaryValues.type(value) & 0xff) + ", \"" + BinaryValues.base64(value) + "\")");
    }
}

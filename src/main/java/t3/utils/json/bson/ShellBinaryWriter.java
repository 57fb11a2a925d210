package t3.utils.json.bson;

import java.util.UUID;

import app.utils.FormatMode;

/**
 * Shell form of binary data: UUID("...") for a standard UUID, else BinData(subtype, "base64").
 */
class ShellBinaryWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        UUID uuid = BinaryValues.uuid(value);
        if (uuid != null) {
            append(sb, "UUID(\"" + uuid + "\")");
        } else {
            append(sb, "BinData(" + (BinaryValues.type(value) & 0xff) + ", \"" + BinaryValues.base64(value) + "\")");
        }
    }
}

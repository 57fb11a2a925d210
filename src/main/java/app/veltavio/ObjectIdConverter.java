/*
 * Builds ObjectIds from valid hex strings and from byte arrays of any length, which
 * toObjectIdBytes first forces to 12 bytes. Null input and invalid strings go to the base
 * conversion.
 */
package app.veltavio;

import java.util.Arrays;

import org.bson.types.ObjectId;

class ObjectIdConverter extends ColumnValueConverter {
    public static byte[] toObjectIdBytes(byte[] value) {
        if (value == null) {
            return new byte[12];
        }
        if (value.length < 12) {
            // Pads with trailing zeros: a 5-byte array becomes those 5 bytes plus 7 zero bytes.
            return Arrays.copyOf(value, 12);
        }
        if (value.length > 12) {
            // Keeps the last 12 bytes, so a 16-byte array gives indexes 4 to 15.
            return Arrays.copyOfRange(value, value.length - 12, value.length);
        }
        return value;
    }

    @Override
    public Object convertString(String value) {
        if (value != null && ObjectId.isValid(value)) {
            try {
                return new ObjectId(value);
            } catch (IllegalArgumentException illegalArgumentException) {
                // fall back to the default conversion
            }
        }
        return super.convertString(value);
    }

    @Override
    public Object convertBytes(byte[] value) {
        if (value == null) {
            return super.convertBytes(value);
        }
        return new ObjectId(toObjectIdBytes(value));
    }
}

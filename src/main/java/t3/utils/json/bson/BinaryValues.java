package t3.utils.json.bson;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.UUID;

import org.bson.types.Binary;

/**
 * Reads subtype and bytes from a Binary or a plain byte[] (subtype 0).
 */
final class BinaryValues {

    private BinaryValues() {
    }

    static byte type(Object value) {
        return value instanceof Binary ? ((Binary) value).getType() : 0;
    }

    static byte[] data(Object value) {
        // Any value that is not a Binary is cast to byte[]; other types throw ClassCastException.
        return value instanceof Binary ? ((Binary) value).getData() : (byte[]) value;
    }

    static String base64(Object value) {
        return Base64.getEncoder().encodeToString(data(value));
    }

    /** The UUID held by a standard (subtype 4) 16-byte binary, else null. */
    static UUID uuid(Object value) {
        byte[] data = data(value);
        // Other subtypes, such as 3, or any length but 16 give null.
        if (type(value) != 4 || data.length != 16) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Big-endian: the first eight bytes are the most significant half, the last eight the
        // least.
        return new UUID(buffer.getLong(), buffer.getLong());
    }
}

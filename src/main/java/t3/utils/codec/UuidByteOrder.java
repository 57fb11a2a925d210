package t3.utils.codec;

import com.google.common.io.BaseEncoding;

import java.util.Arrays;

import app.utils.ByteSwapper;
import t3.utils.store.AppSettings;

public class UuidByteOrder {

  /** Transforms a .NET compatible binary to an ordinary UUID. */
  public static void reverseCsuuidBytes(byte[] bytes) {
    // first group (4 bytes)
    ByteSwapper.swap(bytes, 0, 4);

    // second group (2 bytes)
    ByteSwapper.swap(bytes, 4, 2);

    // third group (2 bytes)
    ByteSwapper.swap(bytes, 6, 2);

    // fourth and fifth groups (8 bytes) -- no-op
  }

  /** Transforms a Java Universally Unique Identifier binary to an ordinary UUID. */
  public static void reverseJuuidBytes(byte[] bytes) {
    // first group of 8
    ByteSwapper.swap(bytes, 0, 8);

    // second group of 8
    ByteSwapper.swap(bytes, 8, 8);
  }

  /** Transforms a Python Universally Unique Identifier binary to an ordinary UUID. */
  public static void reversePyuuidBytes(byte[] bytes) {
    // no-op
  }

  /**
   * Normalizes the UUID (byte order).
   * <p>
   * This operation uses the application active (selected) UUID configuration.
   * 
   * @param bytes the 16 raw bytes of a UUID; the array itself is not modified
   * @return a reordered copy of the input
   */
  public static byte[] normalizeBytes(byte[] bytes) {
    // Only 16-byte input is accepted, so null throws and other lengths throw
    // IllegalArgumentException.
    if (bytes.length != 16) {
      throw new IllegalArgumentException("bytes.length != 16");
    }
    byte[] normal = Arrays.copyOf(bytes, bytes.length);
    // PYUUID and any other setting fall through and return the bytes in their original order.
    switch (AppSettings.getInstance().getUuidRepresentation()) {
      case CSUUID:
        UuidByteOrder.reverseCsuuidBytes(normal);
        break;
      case JUUID:
        UuidByteOrder.reverseJuuidBytes(normal);
        break;
      default:
        break;
    }
    return normal;
  }

  /**
   * formats a UUID as a string conforming to the 8-4-4-4-12 convention. This will *always* format
   * or reformat a buffer to the standard-specific, hyphenated format.
   * 
   * @param uuid_raw_bytes the raw bytes of a uuid
   * @return The hyphenated format of the raw bytes.
   */
  public static String formatUuid(byte[] uuid_raw_bytes) {
    // Assumes at least 20 bytes of hex output; shorter input makes substring throw.
    String base16String = BaseEncoding.base16().encode(uuid_raw_bytes);

    return String.format("%s-%s-%s-%s-%s", base16String.substring(0, 8),
        base16String.substring(8, 12),
        base16String.substring(12, 16),
        base16String.substring(16, 20),
        base16String.substring(20));
  }

}

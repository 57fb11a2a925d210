/*
 * Converts between UUID text and raw bytes as plain upper-case hex with no dashes; decoding
 * ignores every non-hex character and requires exactly 32 hex digits.
 */
package t3.utils.codec;

import com.google.common.io.BaseEncoding;

import java.util.UUID;

public class HexUuidCodec extends UuidCodec {

  @Override
  public byte[] decode2(String input) {
    input = input.toUpperCase().replaceAll("[^0123456789ABCDEF]", "");
    if (input.length() != 32) {
      throw new IllegalArgumentException("data");
    }
    return BaseEncoding.base16().decode(input);
  }

  @Override
  public String describeInvalidInput(String input) {
    input = input.toUpperCase().replaceAll("[^0123456789ABCDEF]", "");
    return String.format("Expected 32 valid characters, detected %d.", input.length());
  }

  @Override
  public String randomUuidString() {
    // Dropping the dashes gives the same undashed 32-digit form that encode2 writes.
    return UUID.randomUUID().toString().replace("-", "").toUpperCase();
  }

  @Override
  public String encode2(byte[] data) {
    if (data == null) {
      return "";
    }
    return BaseEncoding.base16().encode(data);
  }

}

/*
 * Converts between UUID text and raw bytes: decoding keeps only hex digits and needs exactly 32 of
 * them, while encoding writes upper-case hex split into dashed 8-4-4-4-12 groups.
 */
package t3.utils.codec;

import com.google.common.io.BaseEncoding;

import java.util.UUID;

public class DashedUuidCodec extends UuidCodec {

  @Override
  public byte[] decode2(String input) {
    // Upper-casing first lets lower-case digits survive the filter, so dashes, braces or spaces
    // never count toward the 32.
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
    return UUID.randomUUID().toString().toUpperCase();
  }

  @Override
  public String encode2(byte[] data) {
    if (null == data) {
      return "";
    }
    
    String base16String = BaseEncoding.base16().encode(data);
    // Up to 10 bytes the hex is too short to fill the fifth group, so it comes back undashed; 16
    // bytes give 32 digits split 8-4-4-4-12.
    if (base16String.length() <= 20) {
      return base16String;
    }

    return String.format("%s-%s-%s-%s-%s", base16String.substring(0, 8),
        base16String.substring(8, 12),
        base16String.substring(12, 16),
        base16String.substring(16, 20),
        base16String.substring(20));
  }

}

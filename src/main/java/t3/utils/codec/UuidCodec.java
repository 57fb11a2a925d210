/*
 * Common contract for UUID text formats: decoding, encoding, random generation and describing
 * invalid input.
 */
package t3.utils.codec;

public abstract class UuidCodec {

  public abstract byte[] decode2(String input);

  public abstract String encode2(byte[] data);

  public abstract String randomUuidString();

  public abstract String describeInvalidInput(String input);
}

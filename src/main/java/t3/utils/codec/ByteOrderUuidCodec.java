package t3.utils.codec;

/** Dashed UUID codec that reorders the bytes according to the configured UUID representation. */
public class ByteOrderUuidCodec extends DashedUuidCodec {

  /**
   * The same reordering undoes itself when applied twice, so decode then encode gives back the
   * original text.
   */
  @Override
  public byte[] decode2(String input) {
    return UuidByteOrder.normalizeBytes(super.decode2(input));
  }

  @Override
  public String encode2(byte[] data) {
    // normalizeBytes throws on null or non-16-byte data, unlike the parent class, which returns an
    // empty string for null.
    return super.encode2(UuidByteOrder.normalizeBytes(data));
  }

}

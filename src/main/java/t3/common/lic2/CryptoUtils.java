package t3.common.lic2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import org.apache.commons.codec.binary.Hex;

/**
 * Digests and Base64 coding shared by the licence and sharing code.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    /**
     * Lower-case hex SHA-1 of the parts, digested one after the other.
     */
    public static String sha1(byte[][] parts) {
        // Digesting the parts in turn equals a digest of their concatenation, so {"ab","c"} and
        // {"a","bc"} give the same 40-character hex string.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            for (byte[] part : parts) {
                digest.update(part);
            }
            return Hex.encodeHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] fromBase64(String text) {
        // The basic decoder rejects line breaks and throws IllegalArgumentException on them,
        // unlike the MIME decoders used for PEM.
        return Base64.getDecoder().decode(text);
    }
}

package t3.utils.ssh;

import java.util.Base64;

import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

import t3.utils.ai.secret.EncryptedSecret;

/**
 * Stores an {@link EncryptedSecret} in XML as one text value, "1:salt:ciphertext" (Base64), so a
 * saved password never appears in clear.
 */
public class SecretConverter extends AbstractSingleValueConverter {

    private static final String FORMAT = "1";

    @Override
    public boolean canConvert(final Class type) {
        return EncryptedSecret.class.equals(type);
    }

    @Override
    public String toString(final Object value) {
        final EncryptedSecret secret = (EncryptedSecret) value;
        final Base64.Encoder b64 = Base64.getEncoder();
        // Salt first, then ciphertext. fromString reads the parts in this order.
        return FORMAT + ":" + b64.encodeToString(secret.getSalt()) + ":" + b64.encodeToString(secret.getEncrypted());
    }

    /** Empty or unreadable text gives an empty secret. */
    @Override
    public Object fromString(final String text) {
        // Limit -1 keeps trailing empty fields, so "1:abc:" still has three parts.
        final String[] parts = text == null ? new String[0] : text.trim().split(":", -1);
        // Any other part count or format gives an empty secret instead of an error.
        if (parts.length != 3 || !FORMAT.equals(parts[0])) {
            return new EncryptedSecret();
        }
        final Base64.Decoder b64 = Base64.getDecoder();
        // The constructor takes the ciphertext first and the salt second, the reverse of the text
        // order.
        return new EncryptedSecret(b64.decode(parts[2]), b64.decode(parts[1]));
    }
}

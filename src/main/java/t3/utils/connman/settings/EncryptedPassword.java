/*
 * Wraps one EncryptedSecret and converts it to and from a two-entry map of Base64 text. fromMap
 * reads the same keys that toMap writes, encryptedPassword and iv, and keeps the default secret
 * unless both are non-empty. Equality and hash code depend only on the wrapped secret.
 */
package t3.utils.connman.settings;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import t3.utils.ai.secret.EncryptedSecret;

public class EncryptedPassword {
    private EncryptedSecret secret;

    /**
     * Starts with a non-null placeholder secret so that toMap works before any password is set.
     */
    public EncryptedPassword() {
        this.secret = new EncryptedSecret(new byte[0], new byte[16]);
    }

    /**
     * Requires a non-null password, since toCharArray on null throws NullPointerException.
     */
    public void setPassword(String password) {
        this.secret = new EncryptedSecret(password.toCharArray());
    }

    public void setSecret(EncryptedSecret secret) {
        this.secret = secret;
    }

    public EncryptedSecret getSecret() {
        return secret;
    }

    public Map toMap() {
        Map result = new HashMap();

        result.put("encryptedPassword", java.util.Base64.getEncoder().encodeToString(secret.getEncrypted()));
        // Unlike AzureSettings, the salt goes under the key iv, so maps from the two classes are
        // not interchangeable.
        result.put("iv", java.util.Base64.getEncoder().encodeToString(secret.getSalt()));

        return result;
    }

    public static EncryptedPassword fromMap(Map map) {
        String encryptedSecret = (String) map.get("encryptedPassword");
        String iv = (String) map.get("iv");

        EncryptedPassword result = new EncryptedPassword();

        if (!Strings.isNullOrEmpty(encryptedSecret) && !Strings.isNullOrEmpty(iv)) {
            // Malformed Base64 in either value throws IllegalArgumentException from the decoder
            // instead of falling back to the default.
            byte[] dbEncryptedSecret = java.util.Base64.getDecoder().decode(encryptedSecret);
            byte[] dbIv = java.util.Base64.getDecoder().decode(iv);

            result.setSecret(new EncryptedSecret(dbEncryptedSecret, dbIv));
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EncryptedPassword that = (EncryptedPassword) o;

        return new EqualsBuilder()
                .append(secret, that.getSecret())
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(secret)
                .toHashCode();
    }
}

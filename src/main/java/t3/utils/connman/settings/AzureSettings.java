/*
 * Holds an endpoint, a deployment name and an encrypted password, and converts them to and from a
 * string map for storage. toMap Base64-encodes the secret's encrypted bytes and salt, and fromMap
 * decodes them, keeping the constructor defaults for any missing or empty entry. equals and
 * hashCode cover the same three fields.
 */
package t3.utils.connman.settings;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import t3.utils.ai.secret.EncryptedSecret;

public class AzureSettings {
    private EncryptedSecret secret;
    private String endpoint;
    private String deployment;

    /**
     * Every field starts non-null, so toMap and equals can run on a fresh instance before anything
     * is set.
     */
    public AzureSettings() {
        this.endpoint = "";
        this.deployment = "";
        this.secret = new EncryptedSecret(new byte[0], new byte[16]);
    }

    /**
     * Requires a non-null password, since toCharArray on null throws NullPointerException; it
     * replaces the whole secret rather than changing it in place.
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

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getDeployment() {
        return deployment;
    }

    public void setDeployment(String deployment) {
        this.deployment = deployment;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public Map toMap() {
        Map result = new HashMap();

        // The salt is stored under the passwordIv key, and fromMap reads that same key name, so
        // the two must change together.
        result.put("encryptedPassword", java.util.Base64.getEncoder().encodeToString(secret.getEncrypted()));
        result.put("passwordIv", java.util.Base64.getEncoder().encodeToString(secret.getSalt()));
        result.put("endpoint", this.endpoint);
        result.put("deployment", this.deployment);

        return result;
    }

    public static AzureSettings fromMap(Map map) {
        String encryptedSecret = (String) map.get("encryptedPassword");
        String iv = (String) map.get("passwordIv");

        AzureSettings result = new AzureSettings();

        // Both values must be present; if either is null or empty, the constructor's default
        // secret is kept, and malformed Base64 makes decode throw IllegalArgumentException.
        if (!Strings.isNullOrEmpty(encryptedSecret) && !Strings.isNullOrEmpty(iv)) {
            byte[] dbEncryptedSecret = java.util.Base64.getDecoder().decode(encryptedSecret);
            byte[] dbIv = java.util.Base64.getDecoder().decode(iv);

            result.setSecret(new EncryptedSecret(dbEncryptedSecret, dbIv));
        }

        String endpoint = (String) map.get("endpoint");

        // Null and empty values both leave the constructor default in place, and the same holds
        // for deployment below.
        if (!Strings.isNullOrEmpty(endpoint)) {
            result.setEndpoint(endpoint);
        }

        String deployment = (String) map.get("deployment");

        if (!Strings.isNullOrEmpty(deployment)) {
            result.setDeployment(deployment);
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires exactly the same class, so a subclass instance never equals an AzureSettings.
        if (o == null || getClass() != o.getClass()) return false;

        AzureSettings that = (AzureSettings) o;

        return new EqualsBuilder()
                .append(secret, that.getSecret())
                .append(endpoint, that.getEndpoint())
                .append(deployment, that.getDeployment())
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(secret)
                .append(endpoint)
                .append(deployment)
                .toHashCode();
    }
}

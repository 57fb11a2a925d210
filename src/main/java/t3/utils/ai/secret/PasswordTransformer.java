package t3.utils.ai.secret;

import java.util.Arrays;

import t3.utils.ai.MasterKeyStore;

/**
 * Moves secrets from one key store to another: a secret encrypted under the old key store's key
 * comes back encrypted under the new one's.
 */
public final class PasswordTransformer {

    private PasswordTransformer() {
    }

    /**
     * The secret re-encrypted under the new key store; null stays null and an empty secret stays
     * empty.
     */
    public static EncryptedSecret convert(EncryptedSecret secret, MasterKeyStore oldKeyStore, MasterKeyStore newKeyStore) {
        if (secret == null) {
            return null;
        }
        if (secret.encrypted == null || secret.encrypted.length == 0) {
            return new EncryptedSecret();
        }
        char[] plainText = oldKeyStore.decrypt(secret.encrypted, secret.salt);
        try {
            return new EncryptedSecret(plainText, newKeyStore, true);
        } finally {
            Arrays.fill(plainText, '*');
        }
    }
}

package t3.utils.ai.secret;

import com.thoughtworks.xstream.XStream;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.pmw.tinylog.Logger;

import t3.utils.ai.MasterKeyStore;
import t3.utils.ssh.SecretConverter;

/**
 * Holds a secret only in encrypted form next to its salt. The plain text is decrypted on demand
 * through the default MasterKeyStore and overwritten once used.
 */
public class EncryptedSecret implements Serializable {

    private static final int FORMAT_VERSION = 1;

    final byte[] encrypted;
    final byte[] salt;

    // empty secret
    public EncryptedSecret() {
        this.encrypted = new byte[0];
        this.salt = new byte[0];
    }

    // constructor for copying
    public EncryptedSecret(EncryptedSecret s) {
        // Re-encrypts the decrypted value with a fresh salt. Passing true lets the delegated
        // constructor overwrite the decrypted array.
        this(s.decrypt(), true);
    }

    // wraps an already encrypted value and its salt
    public EncryptedSecret(byte[] encrypted, byte[] salt) {
        // Stores both arrays as given, so later changes to them show through this instance.
        this.encrypted = encrypted;
        this.salt = salt;
    }

    // encrypts the plain text and always wipes the array
    public EncryptedSecret(char[] plainText) {
        this(plainText, true);
    }

    // encrypts the plain text and optionally wipes the array
    public EncryptedSecret(char[] plainText, boolean wipePlainTextCharArray) {
        this(plainText, MasterKeyStore.getDefault(), wipePlainTextCharArray);
    }

    public EncryptedSecret(char[] plainText, MasterKeyStore keyStore, boolean wipePlainTextCharArray) {
        // A new random 16-byte salt per instance makes equal plain texts encrypt differently,
        // which is why equals and hashCode work on decrypted values.
        SecureRandom prng = new SecureRandom();
        salt = new byte[16];
        prng.nextBytes(salt);
        this.encrypted = keyStore.encrypt(plainText, salt);
        // A null plain text still goes to encrypt; only the wiping is skipped.
        if (wipePlainTextCharArray && plainText != null) {
            // clear up intermediate values to avoid leaks in memory
            Arrays.fill(plainText, '*');
        }
    }

    public boolean hasValue() {
        // False for an empty secret, which decrypts to an empty array without calling the
        // key store.
        return (boolean) withChars((Function<char[], Boolean>) c -> c != null && c.length > 0);
    }

    /**
     * Callers are expected to overwrite the returned array after use, as withChars, equals and
     * hashCode do.
     */
    protected char[] decrypt() {
        if (encrypted.length == 0) {
            // nothing encrypted, e.g. after the default constructor
            return "".toCharArray();
        }
        return MasterKeyStore.getDefault().decrypt(encrypted, salt);
    }

    /**
     * Calls the given function passing the decrypted secret to it. The secret is erased from memory when the
     * function returns.
     *
     * @param f               function to call with secret
     * @return                result of the function
     */
    public Object withChars(Function f) {
        // The array is overwritten in finally, even if f throws. A function that returns or keeps
        // the array itself will later see only '*' characters.
        char[] chars = decrypt();
        try {
            return f.apply(chars);
        } finally {
            // clear up intermediate values to avoid leaks in memory
            if (chars != null && chars.length > 0) {
                Arrays.fill(chars, '*');
            }
        }
    }

    /**
     * Calls the given consumer passing the decrypted secret to it. The secret is erased from memory when the
     * function returns.
     * Equivalent to `withChars(argument -> { consumer.accept(argument); return null; })`
     *
     * @param consumer        consumer to call with secret
     */
    public void useChars(Consumer consumer) {
        // Adapts the consumer to withChars so it gets the same wiping.
        withChars(argument -> {
            consumer.accept(argument);
            return null;
        });
    }

    /**
     * Calls the consumer with the decrypted secret, as {@link #useChars(Consumer)} does.
     */
    public void consume(Consumer<char[]> consumer) {
        useChars(consumer);
    }


    // get the decrypted text
    public String getString() {
        Logger.debug("");
        // String::new copies the chars before they are wiped, so the returned String keeps the
        // plain text and cannot be wiped.
        return (String) withChars((Function<char[], String>) String::new);
    }

    public byte[] getEncrypted() {
        return encrypted;
    }

    public byte[] getSalt() {
        return salt;
    }

    public static void registerConverters(XStream xStream) {
        xStream.registerConverter(new SecretConverter());
        // Serialized secrets use the element name "PWD".
        xStream.alias("PWD", EncryptedSecret.class);
    }

    /**
     * Compares the password with another password.
     *
     * @param o to compare this instance with
     * @return true if the decrypted values are equal, false otherwise
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Salts differ between instances, so encrypted bytes cannot be compared. Both decrypted
        // copies are overwritten in finally.
        char[] thisChars = decrypt();
        char[] thatChars = ((EncryptedSecret) o).decrypt();

        try {
            return Arrays.equals(thisChars, thatChars);
        } finally {
            if (thisChars != null) {
                Arrays.fill(thisChars, ' ');
            }
            if (thatChars != null) {
                Arrays.fill(thatChars, ' ');
            }
        }
    }

    /**
     * Hash code derived from a SHA-1 digest of the decrypted value.
     *
     * @return 0 if there is no value, otherwise the digest as an int
     */
    @Override
    public int hashCode() {
        // Works on the decrypted value, like equals, so equal secrets hash equally.
        char[] chars = decrypt();
        if (chars == null) {
            return 0;
        }

        Digest digest = new org.bouncycastle.crypto.digests.SHA1Digest();

        byte[] encoded = MasterKeyStore.getDefault().hash(chars);
        Arrays.fill(chars, '*');
        digest.update(encoded, 0, encoded.length);
        Arrays.fill(encoded, (byte) 0);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);

        // The 20-byte SHA-1 result becomes a two's-complement number, and intValue keeps its low
        // 32 bits, i.e. the last 4 bytes.
        return new BigInteger(hash).intValue();
    }

    protected static final char[] ALPHABET = (
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
            "abcdefghijklmnopqrstuvwxyz" +
            "0123456789" +
            "!@#$%^&*()_+-=.,/';:?><~*/-+"
    ).toCharArray();

    // random secret of the given length
    public static EncryptedSecret random(Random rnd, int length) {
        // Randomness comes only from rnd. A negative length throws NegativeArraySizeException, and
        // the text array is wiped after encryption.
        char[] text = new char[length];
        for (int i = 0; i < text.length; i++) {
            text[i] = ALPHABET[rnd.nextInt(ALPHABET.length)];
        }
        return new EncryptedSecret(text, true);
    }

    // shows only the encrypted bytes, never the plain text
    @Override
    public String toString() {
        return Base64.getEncoder().encodeToString(encrypted);
    }


}

package t3.utils.ai;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import t3.utils.keystore.KeyStoreType;

/**
 * Encrypts and decrypts the application's stored secrets with AES-GCM under a master key. The
 * default key store keeps a random master key in the application's folder; a private key store
 * derives it from the user's master password. The active store is the one secrets are read with.
 */
public final class MasterKeyStore {

    private static final String KEY_FILE = "keystore.key";
    private static final String SALT_FILE = "keystore.salt";
    private static final int KEY_LENGTH = 32;
    private static final int IV_LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static MasterKeyStore defaultStore;
    private static volatile MasterKeyStore active;

    private final KeyStoreType type;
    private final byte[] masterKey;

    private MasterKeyStore(KeyStoreType type, byte[] masterKey) {
        this.type = type;
        this.masterKey = masterKey;
    }

    /**
     * The store that secrets are currently read and written with.
     */
    public static MasterKeyStore getInstance() {
        return getActive();
    }

    public static MasterKeyStore getActive() {
        MasterKeyStore store = active;
        return store != null ? store : getDefault();
    }

    public static void setActive(MasterKeyStore store) {
        active = store;
    }

    public static void resetActive() {
        active = null;
    }

    /**
     * The default key store; its master key is created on first use and kept in the application's
     * folder.
     */
    public static synchronized MasterKeyStore getDefault() {
        if (defaultStore == null) {
            defaultStore = new MasterKeyStore(KeyStoreType.DefaultKeyStore, loadOrCreate(KEY_FILE, KEY_LENGTH));
        }
        return defaultStore;
    }

    /**
     * A private key store whose master key is derived from the given master password.
     */
    public static MasterKeyStore forPassword(char[] password) throws GeneralSecurityException {
        byte[] salt = loadOrCreate(SALT_FILE, 16);
        PBEKeySpec spec = new PBEKeySpec(password, salt, 210_000, KEY_LENGTH * 8);
        try {
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return new MasterKeyStore(KeyStoreType.PrivateKeyStore, key);
        } finally {
            spec.clearPassword();
        }
    }

    public KeyStoreType getType() {
        return type;
    }

    public byte[] getMasterKey() {
        return masterKey.clone();
    }

    public byte[] generateKey() {
        return random(KEY_LENGTH);
    }

    public byte[] generateIv() {
        return random(IV_LENGTH);
    }

    public byte[] encrypt(EncryptRequest request) {
        return crypt(Cipher.ENCRYPT_MODE, request.getKey(), request.getIv(), request.getData());
    }

    public byte[] decrypt(DecryptRequest request) {
        return crypt(Cipher.DECRYPT_MODE, request.getKey(), request.getIv(), request.getData());
    }

    public byte[] encryptChars(char[] data, byte[] iv, byte[] key) {
        byte[] bytes = toBytes(data);
        try {
            return crypt(Cipher.ENCRYPT_MODE, key, iv, bytes);
        } finally {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    /**
     * Turns decrypted UTF-8 bytes back into characters.
     */
    public char[] decryptToChars(byte[] decrypted) {
        CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(decrypted));
        return Arrays.copyOf(chars.array(), chars.limit());
    }

    /**
     * Encrypts a secret under the master key, with the salt as initialisation vector; a null secret
     * is stored as an empty one.
     */
    public byte[] encrypt(char[] plainText, byte[] salt) {
        return encryptChars(plainText == null ? new char[0] : plainText, salt, masterKey);
    }

    public char[] decrypt(byte[] encrypted, byte[] salt) {
        byte[] bytes = crypt(Cipher.DECRYPT_MODE, masterKey, salt, encrypted);
        try {
            return decryptToChars(bytes);
        } finally {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    /**
     * SHA-256 digest of the secret's UTF-8 bytes.
     */
    public byte[] hash(char[] chars) {
        byte[] bytes = toBytes(chars);
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        } finally {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    private static byte[] crypt(int mode, byte[] key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    private static byte[] toBytes(char[] chars) {
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        byte[] bytes = Arrays.copyOf(buffer.array(), buffer.limit());
        Arrays.fill(buffer.array(), (byte) 0);
        return bytes;
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /**
     * Reads the Base64 value kept in the named file of the application's folder, or creates it with
     * random bytes; without a usable folder the value lives for this run only.
     */
    private static byte[] loadOrCreate(String fileName, int length) {
        Path file = AppPaths.resolve(fileName);
        try {
            if (file != null && Files.exists(file)) {
                return Base64.getDecoder().decode(Files.readString(file).trim());
            }
            byte[] value = random(length);
            if (file != null) {
                Files.writeString(file, Base64.getEncoder().encodeToString(value));
            } else {
                Logger.warn("No application folder; " + fileName + " is kept for this run only");
            }
            return value;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read or write " + file, e);
        }
    }
}

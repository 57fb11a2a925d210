/*
 * Encrypts, decrypts and hashes values with one data key and IV per instance, passing them to the
 * MasterKeyStore singleton for each call. The constructor gets that pair from the key-value table
 * of the database registered under collectionName. It decrypts the stored key with the master key,
 * or generates, encrypts and saves a new pair when no row exists. That load finishes before any
 * other method can run. encrypt, encryptChars, decrypt and decryptToString all use the same key
 * and IV, and hashName keys an HMAC with the data key. The static rotateKey works only on the
 * stored row and re-wraps the key under another master key.
 */
package app.secure.store;

import java.util.Optional;

import org.apache.commons.codec.digest.HmacUtils;
import org.pmw.tinylog.Logger;

import app.history.pool.DatabaseRegistry;
import app.sync.model.BytePair;
import app.store.sql.KeyValueStore;
import t3.db.transaction.TransactionManager;
import t3.utils.ai.DecryptRequest;
import t3.utils.ai.EncryptRequest;
import t3.utils.ai.MasterKeyStore;

public class CryptoHelper {

    /**
     * Registry name of the database holding the key row; databaseFile is this name with ".db"
     * appended.
     */
    private static final String collectionName = "c";

    public static final String databaseFile = collectionName + ".db";

    /**
     * Data key and IV are set once in the constructor, and every encrypt, decrypt and hash call on
     * this instance uses this same pair.
     */
    private final byte[] key;
    private final byte[] iv;

    /**
     * Relies on loadOrCreateKeys returning the plain key at index 0 and the IV at index 1.
     */
    public CryptoHelper() throws CryptoException {
        byte[][] retainedKeyValues = loadOrCreateKeys();
        key = retainedKeyValues[0];
        iv = retainedKeyValues[1];
    }

    /**
     * Declares no checked exception, so a failure inside the key store propagates unwrapped,
     * unlike in decrypt.
     */
    public byte[] encrypt(byte[] data) {
        EncryptRequest encryptRequest = new EncryptRequest()
                .withData(data)
                .withIv(iv)
                .withKey(key);
        return MasterKeyStore.getInstance().encrypt(encryptRequest);
    }

    public byte[] encryptChars(char[] data) {
        return MasterKeyStore.getInstance().encryptChars(data, iv, key);
    }

    /**
     * Any exception from building or running the request, checked or not, is wrapped in
     * CryptoException.
     */
    public byte[] decrypt(byte[] data) throws CryptoException {
        try {
            DecryptRequest decryptRequest = new DecryptRequest()
                    .withData(data)
                    .withIv(iv)
                    .withKey(key);
            return MasterKeyStore.getInstance().decrypt(decryptRequest);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Decrypts in two steps: ciphertext to bytes, then those bytes to chars through
     * decryptToChars, which become the String. SecureStore uses it to read values it wrote with
     * encryptChars and encrypt.
     */
    public String decryptToString(byte[] reference) throws CryptoException {
        try {
            DecryptRequest decryptRequest = new DecryptRequest()
                    .withData(reference)
                    .withIv(iv)
                    .withKey(key);
            byte[] decryptedBytes = MasterKeyStore.getInstance().decrypt(decryptRequest);
            char[] chars = MasterKeyStore.getInstance().decryptToChars(decryptedBytes);
            return new String(chars);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }


    /**
     * HMAC-MD5 keyed by the data key, returned as hex. The same name and key always give the same
     * string, which is what lets SecureStore find namespaces by this hash instead of the plain
     * name.
     */
    public String hashName(String name) {
        HmacUtils utils = new HmacUtils("HmacMD5", key);
        return utils.hmacHex(name);
    }

    // Loads the data key, stored encrypted under the key store's master key, or creates and stores a new one.
    private byte[][] loadOrCreateKeys() throws CryptoException {
        try {
            // The table is created before the read on every construction, so the read has a table
            // to query on a first start; creation, read and any write are separate execute calls.
            TransactionManager manager = new TransactionManager(DatabaseRegistry.getDatabase(collectionName));
            KeyValueStore store = new KeyValueStore(manager);
            manager.execute(() -> {
                store.createTable();
                return;
            });
            Optional<BytePair> keyValueRow = manager.execute(() -> {
                return store.readKeyValue();
            });
            if (keyValueRow.isPresent()) {
                BytePair keyValueRowValue = keyValueRow.get();
                // The row's key column holds the encrypted data key and its value column the IV,
                // which was stored raw. That IV decrypts the data key here and is then returned as
                // the IV for all later calls.
                byte[] retainedKeyValue = keyValueRowValue.getKeyBytes();
                byte[] storedIvValue = keyValueRowValue.getValueBytes();
                DecryptRequest decryptRequest = new DecryptRequest()
                        .withData(retainedKeyValue)
                        .withIv(storedIvValue)
                        .withKey(MasterKeyStore.getInstance().getMasterKey());
                byte[] decryptedKey = MasterKeyStore.getInstance().decrypt(decryptRequest);
                return new byte[][]{decryptedKey, storedIvValue};
            } else {
                // First start: generate key and IV, encrypt the key under the master key with that
                // IV, store the encrypted key with the raw IV, and keep the raw key in memory.
                MasterKeyStore keyStore = MasterKeyStore.getInstance();
                byte[] rawKey = keyStore.generateKey();
                byte[] rawIv = keyStore.generateIv();
                EncryptRequest request = new EncryptRequest()
                        .withData(rawKey)
                        .withIv(rawIv)
                        .withKey(keyStore.getMasterKey());
                byte[] encryptedKey = keyStore.encrypt(request);
                manager.execute(() -> {
                    store.writeKeyValue(new BytePair(encryptedKey, rawIv));
                    return;
                });
                return new byte[][]{rawKey, rawIv};
            }
        } catch (Exception e) {
            // Every failure is logged here before wrapping, so the constructor sees a single
            // CryptoException.
            Logger.error(e);
            throw new CryptoException(e);
        }
    }

    /**
     * Re-encrypts the stored data encryption key: it is decrypted with the master key
     * of {@code from} and encrypted again with the master key of {@code to}.
     * Does nothing when the key table does not exist.
     *
     * @param from the key store holding the master key that encrypted the stored key.
     * @param to   the key store whose master key will encrypt it from now on.
     * @throws CryptoException if rotation fails.
     */
    public static void rotateKey(MasterKeyStore from, MasterKeyStore to) throws CryptoException {
        try {
            TransactionManager manager = new TransactionManager(DatabaseRegistry.getDatabase(collectionName));
            KeyValueStore store = new KeyValueStore(manager);
            // The table list is read in its own execute call. A missing table returns quietly,
            // while an existing table with no row ends in the exception below.
            if(!manager.execute(() -> store.listTableNames()).contains("ektn")) {
                return;
            }
            Optional<BytePair> keyValueRow = manager.execute(() -> {
                return store.readKeyValue();
            });
            if (keyValueRow.isPresent()) {
                BytePair keyValueRowValue = keyValueRow.get();
                byte[] storedKeyBytes = keyValueRowValue.getKeyBytes();
                byte[] storedIvBytes = keyValueRowValue.getValueBytes();
                DecryptRequest decryptRequest = new DecryptRequest()
                        .withData(storedKeyBytes)
                        .withIv(storedIvBytes)
                        .withKey(from.getMasterKey());
                // from decrypts with its own master key and to encrypts with its own. The stored
                // IV is reused unchanged for the new ciphertext and written back beside it.
                byte[] rawKeyBytes = from.decrypt(decryptRequest);
                EncryptRequest encryptRequest = new EncryptRequest()
                        .withData(rawKeyBytes)
                        .withIv(storedIvBytes)
                        .withKey(to.getMasterKey());
                byte[] reencryptedBytes = to.encrypt(encryptRequest);
                // Clearing and writing share one execute call, so the old row is removed right
                // before the re-encrypted one is written.
                manager.execute(() -> {
                    store.clearTable();
                    store.writeKeyValue(new BytePair(reencryptedBytes, storedIvBytes));
                    return;
                });
            } else {
                // A table without a key row is treated as an error; the catch below logs it and
                // wraps it in CryptoException.
                throw new RuntimeException("No encryption key was found");
            }
        } catch (Exception e) {
            Logger.error(e);
            throw new CryptoException(e);
        }
    }

}

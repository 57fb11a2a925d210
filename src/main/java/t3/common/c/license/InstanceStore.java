/*
 * Persists the instance id and key pair in a property store opened under a fixed name, as a lazily
 * created process-wide singleton. Blank values read back as null, and every setter saves
 * immediately. The key pair is held as one string, the public key PEM followed by the private key
 * PEM, and each key is parsed from that same string.
 */
package t3.common.c.license;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.lic2.KeyPairUtils;
import t3.utils.store.PropertyStore;

public class InstanceStore {
    private static final String INSTANCE_ID_KEY = "instance_id";
    private static final String KEYPAIR_KEY = "keypair";
    private static InstanceStore instance;
    private final PropertyStore propertyStore;

    /**
     * Synchronized so that concurrent first calls open the store only once.
     */
    public static synchronized InstanceStore getInstance() {
        if (instance == null) {
            instance = new InstanceStore(PropertyStore.open("instance_id_store"));
        }
        return instance;
    }

    private InstanceStore(final PropertyStore propertyStore) {
        this.propertyStore = propertyStore;
    }

    String getInstanceId() {
        final String instanceId = propertyStore.get(INSTANCE_ID_KEY);
        // Null, empty and whitespace-only values all mean no id.
        return StringUtils.isBlank(instanceId) ? null : instanceId;
    }

    void setInstanceId(final String instanceId) {
        propertyStore.put(INSTANCE_ID_KEY, instanceId);
        propertyStore.save();
    }

    KeyPair getKeyPair() {
        // public and private key are stored together in one PEM string
        String keypairPemEncoded = propertyStore.get(KEYPAIR_KEY);
        if (StringUtils.isBlank(keypairPemEncoded)) {
            return null;
        }
        KeyPair keyPair = null;
        try {
            PublicKey publicKey = KeyPairUtils.readPemFormattedPublicKey(keypairPemEncoded);
            PrivateKey privateKey = KeyPairUtils.readPemFormattedPrivateKey(keypairPemEncoded);
            keyPair = new KeyPair(publicKey, privateKey);
        } catch (Exception e) {
            Logger.error(e);
        }
        return keyPair;
    }

    void setKeyPair(final KeyPair keyPair) {
        try {
            if (keyPair == null) {
                // Null is passed straight to the property store to remove the stored pair.
                propertyStore.put(KEYPAIR_KEY, null);
            } else {
                String keyPairPemEncoded = KeyPairUtils.printPublicKeyInPEMFormat(keyPair.getPublic()) + KeyPairUtils.printPrivateKeyInPEMFormat(keyPair.getPrivate());
                propertyStore.put(KEYPAIR_KEY, keyPairPemEncoded);
            }
            propertyStore.save();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void clear() {
        // Key pair and id are cleared in turn, and each is saved separately.
        setKeyPair(null);
        setInstanceId(null);
    }
}

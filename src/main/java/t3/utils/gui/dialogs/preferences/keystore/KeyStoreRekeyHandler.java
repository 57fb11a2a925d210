package t3.utils.gui.dialogs.preferences.keystore;

import t3.utils.ai.MasterKeyStore;

/**
 * Re-encrypts stored data when the master password of a private key store changes.
 */
public interface KeyStoreRekeyHandler {
    void apply(MasterKeyStore current, MasterKeyStore target) throws Exception;
}

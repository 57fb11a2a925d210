package t3.utils.gui.dialogs.preferences.keystore;

import t3.utils.ai.MasterKeyStore;

/**
 * Moves stored data to the default key store when the user gives up the master password.
 */
public interface KeyStoreToDefaultHandler {
    void apply(MasterKeyStore current, MasterKeyStore target) throws Exception;
}

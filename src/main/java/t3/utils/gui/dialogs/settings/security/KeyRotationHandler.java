package t3.utils.gui.dialogs.settings.security;

import t3.utils.ai.MasterKeyStore;
import t3.utils.gui.dialogs.preferences.keystore.KeyStoreRekeyHandler;

/**
 * Re-encrypts stored data when the master password changes.
 */
public interface KeyRotationHandler extends KeyStoreRekeyHandler {

    void onKeyRotation(MasterKeyStore previous, MasterKeyStore next) throws Exception;

    @Override
    default void apply(MasterKeyStore current, MasterKeyStore target) throws Exception {
        onKeyRotation(current, target);
    }
}

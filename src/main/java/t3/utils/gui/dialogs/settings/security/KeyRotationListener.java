package t3.utils.gui.dialogs.settings.security;

import t3.utils.ai.MasterKeyStore;
import t3.utils.gui.dialogs.preferences.keystore.KeyStoreToDefaultHandler;

/**
 * Hears that the stored data moves from a private key store back to the default one.
 */
public interface KeyRotationListener extends KeyStoreToDefaultHandler {

    void onKeyRotation(MasterKeyStore previous, MasterKeyStore next) throws Exception;

    @Override
    default void apply(MasterKeyStore current, MasterKeyStore target) throws Exception {
        onKeyRotation(current, target);
    }
}

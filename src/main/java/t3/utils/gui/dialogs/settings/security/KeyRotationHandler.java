package t3.utils.gui.dialogs.settings.security;

import t3.utils.ai.Endpoint;
import t3.utils.gui.dialogs.preferences.keystore.KeyStoreRekeyHandler;

/**
 * Re-encrypts stored data when the master password changes.
 */
public interface KeyRotationHandler extends KeyStoreRekeyHandler {

    /**
     * The only abstract method, so a lambda can implement it; apply() forwards to it.
     */
    void onKeyRotation(Endpoint previous, Endpoint next) throws Exception;

    @Override
    default void apply(Endpoint current, Endpoint target) throws Exception {
        // Arguments keep their order: the current store becomes previous, the target becomes next.
        onKeyRotation(current, target);
    }
}

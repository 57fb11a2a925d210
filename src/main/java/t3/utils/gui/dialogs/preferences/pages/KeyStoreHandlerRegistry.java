package t3.utils.gui.dialogs.preferences.pages;

import t3.utils.gui.dialogs.preferences.keystore.KeyStoreMigrations;
import t3.utils.gui.dialogs.settings.security.KeyRotationHandler;
import t3.utils.gui.dialogs.settings.security.KeyRotationListener;
import t3.utils.gui.proxy.ThrowingBiConsumer;

/**
 * Registers the parts that keep encrypted data with the key store settings, so a switch of key
 * store or master password carries their data over.
 */
public final class KeyStoreHandlerRegistry {

    private KeyStoreHandlerRegistry() {
    }

    /**
     * Runs when the data moves from the default key store to a private one.
     */
    public static void register(ThrowingBiConsumer handler) {
        KeyStoreMigrations.fromDefaultHandlers.add(handler);
    }

    /**
     * Runs when the data moves back to the default key store.
     */
    public static void register(KeyRotationListener handler) {
        KeyStoreMigrations.toDefaultHandlers.add(handler);
    }

    /**
     * Runs when the master password of a private key store changes.
     */
    public static void register(KeyRotationHandler handler) {
        KeyStoreMigrations.rekeyHandlers.add(handler);
    }
}

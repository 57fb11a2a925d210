package t3.utils.gui.dialogs.preferences.keystore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import t3.utils.gui.proxy.ThrowingBiConsumer;

/**
 * The handlers that move data stored under one key store to another when the user switches key
 * store: from the default store to a private one, back to the default store, or to a new master
 * password. Parts of the application that keep encrypted data register here at start.
 */
public final class KeyStoreMigrations {

    /**
     * Copy-on-write lists, so handlers can register while a switch runs over them. A running loop
     * sees the list as it was when it began.
     */
    public static final List<ThrowingBiConsumer> fromDefaultHandlers = new CopyOnWriteArrayList<>();

    public static final List<KeyStoreToDefaultHandler> toDefaultHandlers = new CopyOnWriteArrayList<>();

    public static final List<KeyStoreRekeyHandler> rekeyHandlers = new CopyOnWriteArrayList<>();

    private KeyStoreMigrations() {
    }
}

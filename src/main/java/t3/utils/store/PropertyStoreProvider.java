/*
 * Holds one process-wide store loaded from default_store.properties in the application folder and
 * hands out named sub-stores of it.
 */
package t3.utils.store;

import app.utils.AppInfo;
import app.utils.AppPaths;

public class PropertyStoreProvider {

    /**
     * Declared before INSTANCE and the static block, so the store is open before either one uses
     * it; the static block then saves it at shutdown.
     */
    private final static PropertyStore defaultStore = PropertyStore.open(AppPaths.resolve("default_store.properties").toFile());

    private static final PropertyStoreProvider INSTANCE = new PropertyStoreProvider();

    public static PropertyStoreProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The part of the default store that holds the entries of the given name.
     */
    public PropertyStore getStore(String name) {
        return defaultStore.subStore(name);
    }

    public static PropertyStore getDefaultStore() {
        return defaultStore;
    }

    static {
        AppInfo.registerShutdownHook(defaultStore::saveToDisk);
    }
}

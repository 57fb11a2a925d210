package t3.utils.store;

import app.utils.AppInfo;
import app.utils.AppPaths;

public class PropertyStoreProvider {

    /**
     * Loaded from disk when this class is first used, and saved again by the shutdown hook
     * registered below.
     */
    private final static PropertyStore defaultStore = PropertyStore.open(AppPaths.resolve("default_store.properties").toFile());

    public static PropertyStore getDefaultStore() {
        return defaultStore;
    }

    static {
        AppInfo.registerShutdownHook(defaultStore::saveToDisk);
    }
}

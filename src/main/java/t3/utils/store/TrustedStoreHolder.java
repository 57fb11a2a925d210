/*
 * Holds one shared PropertyStore named trusted-store and registers its persist as an exit action
 * when the class initializes.
 */
package t3.utils.store;

import app.utils.AppInfo;

public class TrustedStoreHolder {
    private final static PropertyStore trustedStore = PropertyStore.create("trusted-store");

    static {
        AppInfo.addExitAction(trustedStore::persist);
    }

    public static PropertyStore getTrustedStore() {
        return trustedStore;
    }
}

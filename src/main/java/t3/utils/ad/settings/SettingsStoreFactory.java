/*
 * Hands out the shared store used by the default SettingsAccessor constructor.
 */
package t3.utils.ad.settings;

public class SettingsStoreFactory {
  public static SettingsStore getDefaultStore() {
    return SettingsStoreHolder.store;
  }
}

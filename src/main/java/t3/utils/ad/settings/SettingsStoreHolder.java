/*
 * Builds the shared file store lazily, when this class is first used.
 */
package t3.utils.ad.settings;

import app.utils.AppPaths;

final class SettingsStoreHolder {
  private SettingsStoreHolder(){}

  static final SettingsStore store = new FileSettingsStore(AppPaths.resolve("properties.json"));
}

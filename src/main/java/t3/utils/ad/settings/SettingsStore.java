/*
 * Contract for storages that map a key to one JSON object section.
 */
package t3.utils.ad.settings;

import com.google.gson.JsonObject;

public interface SettingsStore {
  JsonObject getObject(String key);
  void putObject(String key, JsonObject value);
}

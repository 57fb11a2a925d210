/*
 * Reads and writes single values inside one named section of a settings store, using Gson to
 * convert between Java values and JSON.
 */
package t3.utils.ad.settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.function.Function;

import t3.utils.store.AppSettings;

public class SettingsAccessor {

  private final String settingsKey;
  private final SettingsStore storage;
  private final Gson gson = new Gson();

  public SettingsAccessor(String settingsKey) {
    this(SettingsStoreFactory.getDefaultStore(), settingsKey);
  }

  public SettingsAccessor(SettingsStore storage, String storageKey) {
    this.storage = storage;
    this.settingsKey = storageKey;
  }

  /** Returns the stored value, or computes it from the application settings and stores it. */
  public Object getOrCompute(String key, Class klass, Function compute) {
    Object current = read(key, klass);
    if (current != null) {
      return current;
    }
    // A null result is stored as JSON null, which reads back as null, so the value is computed
    // again on the next call.
    Object updated = compute.apply(AppSettings.getInstance());
    put(key, updated);
    return updated;
  }

  public void put(String key, Object value) {
    // Each put rereads the whole section and writes it back with the one key replaced or added.
    JsonObject json = storage.getObject(settingsKey);
    json.add(key, gson.toJsonTree(value));
    storage.putObject(settingsKey, json);
  }

  private Object read(String key, Class klass) {
    JsonObject json = storage.getObject(settingsKey);
    if (json.has(key)) {
      var element = json.get(key);
      return gson.fromJson(element, klass);
    }
    return null;
  }
}

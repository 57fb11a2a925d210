/*
 * Keeps settings sections in an in-memory JSON object and writes nothing to disk.
 */
package t3.utils.ad.settings;

import com.google.gson.JsonObject;

public class MemorySettingsStore implements SettingsStore {
  JsonObject objects;

  public MemorySettingsStore() {
    this.objects = new JsonObject();
  }

  @Override
  public JsonObject getObject(String key) {
    if (key == null || key.isEmpty()) {
      return new JsonObject();
    } else if (objects.get(key) == null) {
      return new JsonObject();
    }
    // Returns the stored object itself, so a caller that changes it alters the store without
    // calling putObject.
    return objects.get(key).getAsJsonObject();
  }

  @Override
  public void putObject(String key, JsonObject value) {
    objects.add(key, value);
  }
}

package t3.utils.ad.migration;

import java.util.List;
import java.util.Map;

import t3.utils.store.AppSettings;
import t3.utils.store.PreferenceKeys;

public class PreferencesReset {
  public static void resetPreferences(AppSettings settings) {
    Map map = settings.toMap();

    // Overwrite every listed preference with the value of a freshly created settings instance
    List<String> preferencesList = PreferenceKeys.getPreferencesList();
    Map defaultSettings = new AppSettings().toMap();
    for (String key : preferencesList) {
      // replace changes only keys already in the map. Listed keys that are absent stay absent.
      map.replace(key, defaultSettings.get(key));
    }
    settings.loadFromMap(map);
  }
}

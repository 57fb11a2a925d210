package t3.utils.store;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Checks of stored settings maps before they are read back.
 */
public final class SettingsMapChecks {

    private SettingsMapChecks() {
    }

    /**
     * The required keys that the map does not hold, in the order given; empty when all are there.
     */
    public static Set<String> missingKeys(Set<String> required, Map map) {
        Set<String> missing = new LinkedHashSet<>();
        for (String key : required) {
            if (map == null || !map.containsKey(key)) {
                missing.add(key);
            }
        }
        return missing;
    }
}

package t3.utils.export.unit;

import java.util.LinkedHashMap;
import java.util.Map;

import app.comparison.ComparisonConfig;
import app.task.ExportUnit;

/**
 * One comparison of a Data Compare &amp; Sync task, kept with the task as a unit of type "DCSUnit":
 * the comparison's settings and the type, read back by {@link ExportUnit#fromMap(String, Map)}.
 */
public class DcsUnit extends ExportUnit {

    private final ComparisonConfig config;

    public DcsUnit(ComparisonConfig config) {
        this.config = config;
    }

    public ComparisonConfig getConfig() {
        return config;
    }

    public static DcsUnit fromMap(Map map) {
        return new DcsUnit(ComparisonConfig.fromCurrentMap(map));
    }

    @Override
    public Map toMap() {
        // Copied into a new map, so the type key is not added to the map the config returns.
        Map map = new LinkedHashMap(config.toMap());
        // Put after the config's entries, so it replaces any "type" key the config map already
        // has.
        map.put("type", "DCSUnit");
        return map;
    }

    @Override
    public String describe() {
        return config.getSourceConfig() + " → " + config.getTargetConfig();
    }
}

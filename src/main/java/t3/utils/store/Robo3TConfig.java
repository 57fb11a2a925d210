/*
 * Holds a config path, its parsed settings map and a backup path, and reads the anonymous id out
 * of that map; the first two must be non-null, while the backup path may be null.
 */
package t3.utils.store;

import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;

import app.utils.TextUtils;

public class Robo3TConfig {

    private final Path robo3tPath;
    private final Map configMap;
    private final Path backupPath;

    public Robo3TConfig(Path robo3tPath, Map configMap, Path backupPath) {
        this.robo3tPath = Objects.requireNonNull(robo3tPath, "Robo3T path cannot be null");
        this.configMap = Objects.requireNonNull(configMap, "Robo3T configuration cannot be null");
        this.backupPath = backupPath;
    }

    public String getAnonymousId() {
        return normalizeId(configMap.get("anonymousID"));
    }

    /**
     * Trims the value and strips one surrounding pair of braces; for example, " {abc} " gives abc,
     * while "{}" or a blank value gives null.
     */
    static String normalizeId(Object rawValue) {
        String value = TextUtils.asString(rawValue).trim();
        if (value.startsWith("{") && value.endsWith("}")) {
            value = value.substring(1, value.length() - 1);
        }
        if (value.isEmpty()) {
            return null;
        }
        return value;
    }

    public Map getConfigMap() {
        return configMap;
    }

    public Path getRobo3tPath() {
        return robo3tPath;
    }

    public Path getBackupPath() {
        return backupPath;
    }
}

package app.utils.connman;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;

/**
 * The team-sharing service's settings: only the locally saved settings file
 * (shared-resources.properties in the data directory) is read at start; nothing is fetched.
 */
public enum SharedResourcesManager {
    INSTANCE;

    private final Properties settings = new Properties();

    /** Reads the saved settings of the shared resources, when there are any. */
    public void loadSharedResourcesSettings() {
        final Path file = AppPaths.getDataDirectory().resolve("shared-resources.properties");
        settings.clear();
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                settings.load(reader);
            } catch (IOException e) {
                Logger.warn(e, "Could not read {0}", file);
            }
        }
        Logger.debug("{0} shared resource settings", settings.size());
    }
}

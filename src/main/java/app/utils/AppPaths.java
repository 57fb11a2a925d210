package app.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.pmw.tinylog.Logger;

/**
 * The folders and files the application keeps under the user's home folder, in the folder
 * {@link #USER_DIR_NAME}. Settings, state, data, logs and unpacked tools all live there.
 */
public final class AppPaths {

    /** The name of the application's folder in the user's home folder. */
    public static final String USER_DIR_NAME = ".3T";

    /** The home folder used when the system names none. */
    public static final String DEFAULT_USER_HOME = System.getProperty("java.io.tmpdir");

    /** The folder, relative to the user's home folder, that holds user-provided JDBC drivers. */
    public static final String DRIVERS_DIR = USER_DIR_NAME;

    private static final String LOG_DIR_NAME = "logs";

    private AppPaths() {
    }

    /**
     * The application's folder in the user's home folder, created when missing; null when there
     * is no home folder or the folder cannot be read and written.
     */
    public static Path getUserDirectory() {
        String home = System.getProperty("user.home");
        // Without user.home there is no application folder.
        if (home == null) {
            return null;
        }
        Path dir = Paths.get(home, USER_DIR_NAME);
        try {
            // This runs on every call. It does nothing for an existing folder, but it fails when a
            // file holds the name, and that gives null.
            Files.createDirectories(dir);
        } catch (IOException | SecurityException e) {
            Logger.error(e, "Cannot create the user directory " + dir);
            return null;
        }
        // A folder that exists but cannot be read or written counts as missing.
        return Files.isReadable(dir) && Files.isWritable(dir) ? dir : null;
    }

    public static Path getAppDirectory() {
        return getUserDirectory();
    }

    public static Path getAppDir() {
        return getUserDirectory();
    }

    public static Path getAppDataDir() {
        return getUserDirectory();
    }

    public static Path getDataDirectory() {
        return getUserDirectory();
    }

    public static Path getDataPath() {
        return getUserDirectory();
    }

    public static Path getBaseDirectory() {
        return getUserDirectory();
    }

    /**
     * The path of a file or folder in the application's folder; null without that folder.
     */
    public static Path resolve(String name) {
        Path dir = getUserDirectory();
        // A name may hold subfolders. An absolute name is returned as it is rather than placed in
        // the folder.
        return dir == null ? null : dir.resolve(name);
    }

    public static Path settingsFile(String name) {
        return resolve(name);
    }

    public static Path resolveDataPath(String name) {
        return resolve(name);
    }

    /**
     * The file that holds the list stored under the given key.
     */
    public static Path getListPath(String key) {
        return resolve(key);
    }

    /**
     * The file that holds the licence key the user entered.
     */
    public static Path getLicenseFilePath() {
        return resolve("license.key");
    }

    /**
     * A log file in the application's log folder, which is created when missing; null when it
     * cannot be.
     */
    public static Path getLogFilePath(String fileName) {
        Path logDir = resolve(LOG_DIR_NAME);
        if (logDir == null) {
            return null;
        }
        try {
            // The log folder is created on each call; the log file itself is not created.
            Files.createDirectories(logDir);
        } catch (IOException e) {
            Logger.error(e, "Cannot create the log directory " + logDir);
            return null;
        }
        return logDir.resolve(fileName);
    }
}

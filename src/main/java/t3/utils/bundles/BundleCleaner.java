package t3.utils.bundles;

import java.io.File;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.AppPaths;

/**
 * Removes the bundled third-party tools that earlier app versions unpacked. Each app version
 * unpacks into data/third-party/&lt;app version&gt;; every other version folder there is deleted.
 */
public final class BundleCleaner {

    private BundleCleaner() {
    }

    public static Runnable createTask() {
        return () -> {
            Path dataPath = AppPaths.getDataPath();
            // Without a data folder there is nothing to clean, and the task ends without a log
            // entry.
            if (dataPath == null) {
                return;
            }
            clean(dataPath.toAbsolutePath().resolve("third-party").toFile(), AppInfo.getInstance().getVersion());
        };
    }

    /**
     * Deletes every folder in the bundle root except the one of the current version.
     */
    static void clean(File bundleRoot, String currentVersion) {
        // Plain files in the root are never touched; only folders are candidates. A missing or
        // unreadable root gives null.
        File[] versions = bundleRoot.listFiles(File::isDirectory);
        if (versions == null) {
            return;
        }
        for (File version : versions) {
            // The match is exact and case-sensitive, so only the folder named exactly as the
            // running version is kept.
            if (version.getName().equals(currentVersion)) {
                continue;
            }
            try {
                FileUtils.deleteDirectory(version);
                Logger.info("Deleted bundled tools of version {}", version.getName());
            } catch (Exception e) {
                Logger.warn(e, "Could not delete old bundled tools at {}", version);
            }
        }
    }
}

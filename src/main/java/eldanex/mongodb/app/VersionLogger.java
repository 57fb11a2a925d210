/*
 * Writes the application name and version to the log at info level.
 */
package eldanex.mongodb.app;

import org.pmw.tinylog.Logger;

import app.utils.AppInfo;

class VersionLogger {
    static void logVersion() {
        Logger.info(AppInfo.getAppName() + " version " + AppInfo.getInstance().getVersion());
    }
}

package t3.common.core.init;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import t3.common.core.Licenses;

/**
 * Start-up of the licensing core: points it at the licence file and reads the licence once,
 * before the program's own start looks at it.
 */
public final class Bootstrap {

    private Bootstrap() {
    }

    public static void init() {
        // A file set before start-up is kept; only an unset one gets the default path.
        if (Licenses.getLicenseFile() == null) {
            Licenses.setLicenseFile(AppPaths.getLicenseFilePath());
        }
        // Reads even when the file does not exist yet, so the licence state is fresh on every
        // start.
        Licenses.reload();
        Logger.debug("Licensing initialised: {}", Licenses.getLicenseText());
    }
}

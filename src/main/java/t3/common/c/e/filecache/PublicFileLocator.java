/*
 * Maps a logical name to a file in a Public directory beside the user home folder, under a fixed
 * subpath, with a suffix tied to the current process name.
 */
package t3.common.c.e.filecache;

import java.io.File;

import t3.common.storage.PathResolver;
import t3.platform.AppContext;

public final class PublicFileLocator implements PathResolver {
    @Override
    public File resolve(String name) {
        String path = AppContext.getInstance().getUserHomeDirectory().getParent() + "/Public";
        if (null == path) {
            return null;
        }
        String processName = AppContext.getInstance().getProcessName();
        if (null == processName) {
            return null;
        }
        // The suffix is the decimal hashCode of the lower-cased process name and may carry a minus
        // sign, so it differs by process but ignores case.
        name = name.replaceAll("[^a-zA-Z0-9.-]", "_") + Integer.valueOf(processName.toLowerCase().hashCode()).toString();
        return new File(new File(path, "t3/dataman/mongodb/app/AppRunner"), name);
    }
}

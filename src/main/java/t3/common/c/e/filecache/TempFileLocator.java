/*
 * Maps a logical name to a .tmp file under a fixed subpath of the platform temp directory,
 * sanitising the name so that "a b" becomes "a_b.tmp".
 */
package t3.common.c.e.filecache;

import java.io.File;

import t3.common.storage.PathResolver;
import t3.platform.AppContext;

public final class TempFileLocator implements PathResolver {
    @Override
    public File resolve(String name) {
        String path = AppContext.getInstance().getTempDirectory().toString();
        if (null == path) {
            return null;
        }
        name = name.replaceAll("[^a-zA-Z0-9.-]", "_") + ".tmp";
        return new File(new File(path, "t3/dataman/mongodb/app/AppRunner"), name);
    }
}

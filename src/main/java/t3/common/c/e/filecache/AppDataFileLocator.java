/*
 * Maps a logical name to a data.dat file under a fixed subdirectory of AppData/Local in the user
 * home, with one folder for each sanitised name.
 */
package t3.common.c.e.filecache;

import java.io.File;

import t3.common.storage.PathResolver;
import t3.platform.AppContext;

public final class AppDataFileLocator implements PathResolver {
    @Override
    public File resolve(String name) {
        String path = AppContext.getInstance().getUserHomeDirectory() + "/AppData/Local/";
        if (null == path) {
            return null;
        }
        // Every character other than a letter, digit, dot or hyphen becomes an underscore, so "a/b
        // c" gives the folder "a_b_c".
        name = name.replaceAll("[^a-zA-Z0-9.-]", "_");
        return new File(new File(new File(path, "t3/dataman/mongodb/app/AppRunner"), name), "data.dat");
    }
}

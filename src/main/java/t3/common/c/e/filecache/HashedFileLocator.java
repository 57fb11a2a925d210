/*
 * Maps a logical name to a file under AppData/Local in the user home. The parent folder's name
 * comes from an MD5 hash of a fixed path string rather than from the path itself. The sanitised
 * name becomes a subfolder that holds a file with a fixed brace-wrapped name.
 */
package t3.common.c.e.filecache;

import com.google.common.io.BaseEncoding;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import t3.common.storage.PathResolver;
import t3.platform.AppContext;

public final class HashedFileLocator implements PathResolver {
    @Override
    @SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_MD5", justification = "MD5 is only used for generating a file name")
    public File resolve(String name) {
        String path = AppContext.getInstance().getUserHomeDirectory() + "/AppData/Local/";
        if (null == path) {
            return null;
        }
        String workingDirectory = null;
        try {
            // Slashes in the constant become dots before hashing, and getBytes uses the platform
            // default charset; the 16-byte digest base64-encodes to 24 characters.
            byte[] workingDirectoryBytes = MessageDigest.getInstance("MD5").digest("t3/dataman/mongodb/app/AppRunner".replace('/', '.').getBytes());
            // '+', '/' and the '=' padding all become hyphens so the result is usable as a folder
            // name; 16 bytes always leave two padding characters, so the name ends in "--".
            workingDirectory = BaseEncoding.base64().encode(workingDirectoryBytes).replaceAll("[^a-zA-Z0-9.-]", "-");
        } catch (NoSuchAlgorithmException nsae) {
            // Without an MD5 provider there is no location, and callers get null.
            return null;
        }
        name = name.replaceAll("[^a-zA-Z0-9.-]", "_");
        return new File(new File(new File(path, workingDirectory), name), "{1C957182-3C66-4883-11CD-E6C41BA710CA}");
    }
}

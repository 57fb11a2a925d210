/*
 * Maps a logical name to a file in the platform temp directory where both the folder and the file
 * name are MD5 hashes: the folder from a fixed path string, the file from the name itself. Because
 * the name is hashed rather than sanitised, names that would sanitise to the same text, such as "a
 * b" and "a/b", still get different files.
 */
package t3.common.c.e.filecache;

import com.google.common.io.BaseEncoding;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import t3.common.storage.PathResolver;
import t3.platform.AppContext;

public final class HashedPathFileLocator implements PathResolver {
    @Override
    @SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_MD5", justification = "MD5 is only used for generating a file name")
    public File resolve(String name) {
        String path = AppContext.getInstance().getTempDirectory().toString();
        if (null == path) {
            return null;
        }
        String workingDirectory = null;
        String fileName = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] workingDirectoryBytes = md5.digest("t3/dataman/mongodb/app/AppRunner".replace('/', '.').getBytes());
            workingDirectory = BaseEncoding.base64().encode(workingDirectoryBytes).replaceAll("[^a-zA-Z0-9.-]", "-");
            // Reusing the same MessageDigest works because digest() resets it after the previous
            // call.
            byte[] fileNameBytes = md5.digest(name.getBytes());
            // Same base64-and-hyphen mapping as the folder, giving a 24-character name that ends
            // in "--".
            fileName = BaseEncoding.base64().encode(fileNameBytes).replaceAll("[^a-zA-Z0-9.-]", "-");
        } catch (NoSuchAlgorithmException nsae) {
            return null;
        }
        return new File(new File(path, workingDirectory), fileName);
    }
}

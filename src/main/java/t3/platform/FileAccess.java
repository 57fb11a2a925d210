/*
 * File operations that platform code goes through. `DefaultFileAccess` implements them,
 * `AppContext` installs it by default, and `setFileAccess` can replace it.
 */
package t3.platform;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.Date;

public interface FileAccess {
    Path createDirectories(Path path) throws IOException;

    boolean exists(File file);

    String readString(File file, Charset charset) throws IOException;

    void writeAtomically(File file, byte[] payload) throws IOException;

    Date lastModified(File file);
}

/*
 * Opens a file by its path as a byte stream for the PEM reader; toString returns the path so error
 * messages can name the file.
 */
package t3.utils.ssl.providers;

import java.io.FileInputStream;
import java.io.InputStream;

class FileStreamSource implements StreamSource {
    final String path;

    FileStreamSource(String path) {
        this.path = path;
    }

    @Override
    public InputStream openStream() throws Exception {
        return new FileInputStream(path);
    }

    @Override
    public String toString() {
        return path;
    }
}

package t3.utils.export;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A UTF-8 text file to import; its size is the file's length in bytes.
 */
public class PathDataSource implements TextSource {

    private final Path path;

    public PathDataSource(String path) {
        this.path = Paths.get(path);
    }

    @Override
    public Reader openReader() throws IOException {
        return Files.newBufferedReader(path, StandardCharsets.UTF_8);
    }

    @Override
    public long getSize() throws IOException {
        return Files.size(path);
    }

    @Override
    public String toString() {
        return path.toString();
    }
}

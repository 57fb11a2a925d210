package t3.utils.tasks.docexport.io.target;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * An export into a file, written as UTF-8 and replacing what the file held; missing parent
 * folders are created.
 */
public class ExportFileTarget implements ExportTarget {

    private final String path;

    public ExportFileTarget(String path) {
        this.path = path;
    }

    public Path getPath() {
        return Paths.get(path);
    }

    @Override
    public Writer openWriter() throws IOException {
        Path file = getPath();
        // A bare file name has no parent and is written relative to the working folder.
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        // The default open options create the file, or truncate an existing one.
        return Files.newBufferedWriter(file, StandardCharsets.UTF_8);
    }

    @Override
    public String describe() {
        return path;
    }
}

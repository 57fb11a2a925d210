package t3.utils.export;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A file container, keyed by its path as the user typed it. An import reads it as UTF-8 text.
 */
public class ContainerKey extends ExportContainer implements TextSource {

    static final String TYPE = "FILE";

    // Field names are looked up by name in ScriptJob.registerConverters
    private final String awl;
    private final String bQd = TYPE;

    private ContainerKey(String path) {
        this.awl = path;
    }

    public static ContainerKey keyOf(String path) {
        return new ContainerKey(path);
    }

    public static ContainerKey fromPath(Path path) {
        return new ContainerKey(path.toString());
    }

    public Path getPath() {
        return Paths.get(awl);
    }

    @Override
    public Reader openReader() throws IOException {
        return Files.newBufferedReader(getPath(), StandardCharsets.UTF_8);
    }

    @Override
    public long getSize() throws IOException {
        return Files.size(getPath());
    }

    @Override
    public String getType() {
        return bQd;
    }

    @Override
    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", TYPE);
        map.put("path", awl);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContainerKey && Objects.equals(awl, ((ContainerKey) o).awl);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(awl);
    }

    @Override
    public String toString() {
        return awl;
    }
}

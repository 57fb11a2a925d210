package app.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.pmw.tinylog.Logger;

/**
 * Reads and writes maps of plain values (strings, numbers, lists and maps) as JSON files.
 */
public final class JsonFiles {

    /**
     * One mapper is shared by all callers. Once set up, an ObjectMapper may be used from several
     * threads.
     */
    private static final JsonFiles INSTANCE = new JsonFiles();

    private final ObjectMapper mapper = new ObjectMapper();

    private JsonFiles() {
    }

    public static JsonFiles getInstance() {
        return INSTANCE;
    }

    /**
     * The map in the file; an empty map when the file is missing or unreadable.
     */
    public Map readMap(Path file) {
        // A missing path or a directory gives an empty map without logging.
        if (file == null || !Files.isRegularFile(file)) {
            return new LinkedHashMap<>();
        }
        try {
            Map map = mapper.readValue(file.toFile(), LinkedHashMap.class);
            // A file holding just the JSON null reads as null, which becomes an empty map.
            return map != null ? map : new LinkedHashMap<>();
        } catch (IOException e) {
            Logger.error(e, "Cannot read {}", file);
            return new LinkedHashMap<>();
        }
    }

    /**
     * Writes the map to the file; false when that fails.
     */
    public boolean writeMap(Path file, Map map) {
        try {
            // Missing parent directories are created first.
            Files.createDirectories(file.toAbsolutePath().getParent());
            mapper.writerWithDefaultPrettyPrinter().writeValue(file.toFile(), map);
            return true;
        } catch (IOException e) {
            Logger.error(e, "Cannot write {}", file);
            return false;
        }
    }
}

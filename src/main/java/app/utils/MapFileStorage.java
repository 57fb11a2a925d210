package app.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * Reads and writes a map of values as an XML file. A write goes to a temporary file first, so a
 * failed write leaves the old file as it was.
 */
public class MapFileStorage {

    private final String name;

    /**
     * Storage of the given name, which log messages use.
     */
    public MapFileStorage(String name) {
        this.name = name;
    }

    /**
     * The map in the file, or null when the file holds none.
     */
    public Map read(Path file) throws Exception {
        try (InputStream in = Files.newInputStream(file)) {
            Object value = XStreamFactory.fromXML(in);
            // A file that holds something other than a map gives null; read and parse failures are
            // thrown to the caller.
            return value instanceof Map ? (Map) value : null;
        }
    }

    /**
     * Writes the map to the file; false when that fails.
     */
    public boolean write(Path file, Map map) {
        try {
            // Made absolute so that a bare file name still has a parent folder.
            Path dir = file.toAbsolutePath().getParent();
            Files.createDirectories(dir);
            // The temporary file is made in the target's folder, so the move below stays within
            // one file system.
            Path temp = Files.createTempFile(dir, file.getFileName().toString(), ".tmp");
            try (OutputStream out = Files.newOutputStream(temp)) {
                XStreamFactory.toXML(map, out);
            }
            // The old file is replaced only after the whole map has been written.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            Logger.error(e, "Cannot write {} to {}", name, file);
            return false;
        }
    }
}

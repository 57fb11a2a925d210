package app.veltavio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * The JAR files of user-provided JDBC drivers, kept in one folder with a subfolder per driver type.
 */
class DriverStore {

    private final Path root;

    DriverStore(Path root) {
        this.root = root;
    }

    private Path folder(DriverType type) {
        return root.resolve(type.name());
    }

    /**
     * The saved JARs of the driver type, none when nothing was saved.
     */
    List<Path> findJarPaths(DriverType type) throws IOException {
        List<Path> jars = new ArrayList<>();
        Path folder = folder(type);
        if (!Files.isDirectory(folder)) {
            return jars;
        }
        try (Stream<Path> files = Files.list(folder)) {
            // Only names ending in ".jar" are kept, in any letter case. Sorting gives the same
            // order on every call.
            files.filter(p -> p.getFileName().toString().toLowerCase().endsWith(".jar")).sorted().forEach(jars::add);
        }
        return jars;
    }

    /**
     * Copies the JAR into the driver type's folder, replacing a file of the same name.
     */
    void saveDriver(DriverType type, Path jar) throws IOException {
        // createDirectories returns the folder and does nothing when it already exists, so saving
        // the first JAR of a type makes its folder.
        Path folder = Files.createDirectories(folder(type));
        Files.copy(jar, folder.resolve(jar.getFileName()), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Deletes the saved JARs of the driver type.
     */
    void remove(DriverType type) throws IOException {
        deleteTree(folder(type));
    }

    /**
     * Deletes every saved driver.
     */
    void clear() throws IOException {
        deleteTree(root);
    }

    private static void deleteTree(Path path) throws IOException {
        // When nothing was saved there is nothing to delete, and walking a missing path would
        // throw.
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(path)) {
            // Reverse order puts every file before its folder, so each folder is already empty
            // when it is deleted.
            for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
    }
}

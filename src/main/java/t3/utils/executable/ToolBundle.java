package t3.utils.executable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import app.utils.OperatingSystem;

/**
 * Where the libraries of the tools bundled with the application live on macOS: the Frameworks
 * folder of the application bundle that the running Java belongs to.
 */
public final class ToolBundle {

    private ToolBundle() {
    }

    /**
     * @return The bundle's Frameworks folder, when running on macOS from an application bundle
     *         that has one
     */
    public static Optional<String> macBundlePath() {
        // Empty on every other system, even inside a similar folder layout.
        if (!OperatingSystem.isMac()) {
            return Optional.empty();
        }
        // Walks up from java.home. The nearest folder named "Contents" decides, for example
        // ".../App.app/Contents/runtime/Contents/Home" stops at the inner one.
        for (Path dir = Paths.get(System.getProperty("java.home")).toAbsolutePath(); dir != null; dir = dir.getParent()) {
            if (dir.getFileName() != null && "Contents".equals(dir.getFileName().toString())) {
                Path frameworks = dir.resolve("Frameworks");
                // Stops at the first "Contents" even when it has no Frameworks folder.
                return Files.isDirectory(frameworks) ? Optional.of(frameworks.toString()) : Optional.empty();
            }
        }
        return Optional.empty();
    }
}

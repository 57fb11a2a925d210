package t3.utils.widgets;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

/** Hands files and folders to the desktop's own programs. */
public final class DesktopUtils {

    private DesktopUtils() {
    }

    /** Opens the folder (for a file: the folder holding it) in the system's file manager. */
    public static void openLocation(Path path) {
        // A path that is not an existing folder is treated as a file. toAbsolutePath gives even a
        // bare file name a parent folder.
        Path folder = Files.isDirectory(path) ? path : path.toAbsolutePath().getParent();
        // A root with no parent, or a failed launch, only logs a warning.
        if (folder == null || !Program.launch(folder.toString())) {
            Logger.warn("Cannot open {}", path);
        }
    }
}

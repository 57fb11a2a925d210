package app.utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.SystemUtils;

/**
 * Looks up executables in the folders of the PATH environment variable.
 */
public final class ExecutableFinder {

    private ExecutableFinder() {
    }

    /**
     * The absolute path of the first executable of the given name on the PATH ("name.exe" and the
     * other PATHEXT forms too on Windows), or "" when there is none.
     */
    public static String findExecutable(String name) {
        String path = System.getenv("PATH");
        if (path == null || name == null || name.isEmpty()) {
            return "";
        }
        String[] suffixes = {""};
        if (SystemUtils.IS_OS_WINDOWS) {
            String ext = System.getenv("PATHEXT");
            // The leading empty entry tries the bare name first: a PATHEXT of ".COM;.EXE" gives
            // the suffixes "", ".COM" and ".EXE".
            suffixes = ("" + File.pathSeparator + (ext == null ? ".EXE;.BAT;.CMD" : ext)).split(File.pathSeparator);
        }
        for (String dir : path.split(File.pathSeparator)) {
            // An empty entry, as from a doubled separator, is skipped rather than resolved against
            // the working directory.
            if (dir.isEmpty()) {
                continue;
            }
            for (String suffix : suffixes) {
                // Suffixes are lowercased, giving "tool.exe"; Windows file lookups ignore case, so
                // TOOL.EXE is still found.
                Path candidate = Paths.get(dir, name + suffix.toLowerCase());
                if (Files.isRegularFile(candidate) && Files.isExecutable(candidate)) {
                    return candidate.toAbsolutePath().toString();
                }
            }
        }
        return "";
    }
}

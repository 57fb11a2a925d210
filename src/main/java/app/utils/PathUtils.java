package app.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * Helpers for file paths the user enters and the files written to them.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * The path without surrounding blanks or quotes, with "~" for the home folder and redundant
     * parts removed; "" for none.
     */
    public static String normalize(String path) {
        if (path == null) {
            return "";
        }
        String p = TextUtils.unquote(path.trim());
        if (p.isEmpty()) {
            return "";
        }
        // Only "~" on its own or followed by a separator is expanded; "~name" stays as written.
        if (p.equals("~") || p.startsWith("~/") || p.startsWith("~\\")) {
            // substring(1) keeps the separator, so "~/x" becomes the home folder followed by "/x".
            p = System.getProperty("user.home") + p.substring(1);
        }
        // Removes "." and redundant ".." parts; text the platform cannot parse as a path throws
        // InvalidPathException.
        return Paths.get(p).normalize().toString();
    }

    /**
     * The absolute, normalized form of the path.
     */
    public static Path resolve(Path path) {
        return path.toAbsolutePath().normalize();
    }

    /**
     * The path, with its parent folders created.
     */
    public static Path preparePath(Path path) {
        // Made absolute so that a relative file name still has a parent.
        Path parent = path.toAbsolutePath().getParent();
        try {
            if (parent != null) {
                Files.createDirectories(parent);
            }
        } catch (IOException e) {
            // A failure is only logged; the path is returned either way.
            Logger.error(e, "Cannot create the folder {}", parent);
        }
        return path;
    }

    /**
     * The path in double quotes when it holds blanks, as a command line needs it.
     */
    public static String quote(String path) {
        // Left as it is when null, empty, free of whitespace, or already starting with a quote.
        if (path == null || path.isEmpty() || !path.matches(".*\\s.*") || path.startsWith("\"")) {
            return path;
        }
        return "\"" + path + "\"";
    }

    /**
     * Whether the file may be written: it does not exist yet, or the user agrees to replace it.
     */
    public static boolean confirmOverwrite(Shell shell, String fileName) {
        // A null name counts as nothing to replace.
        if (fileName == null || !Files.exists(Paths.get(fileName))) {
            return true;
        }
        // Blocks until the user answers; true only for Yes.
        return MessageDialog.openQuestion(shell, "File exists",
                "The file '" + fileName + "' already exists. Do you want to replace it?");
    }
}

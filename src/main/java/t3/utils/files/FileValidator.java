package t3.utils.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.math3.util.Pair;
import org.apache.tika.Tika;

/**
 * Checks a file before an editor opens it: its size and whether it holds text.
 */
public final class FileValidator {

    /** 20 MiB: larger files are not opened in an editor. */
    static final long MAX_SIZE = 20L * 1024 * 1024;

    private FileValidator() {
    }

    /**
     * True when the file is larger than 20 MiB or its size cannot be read.
     */
    public static boolean isTooLarge(File file) {
        try {
            return Files.size(file.toPath()) > MAX_SIZE;
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Whether the file looks unsupported (not text or JavaScript), with its detected media type;
     * a file that cannot be read counts as unsupported with no type.
     */
    public static Pair<Boolean, String> checkFileType(File file) {
        try {
            String mimeType = new Tika().detect(file);
            return new Pair<>(!mimeType.startsWith("text/") && !mimeType.equals("application/javascript"), mimeType);
        } catch (IOException e) {
            return new Pair<>(true, null);
        }
    }
}

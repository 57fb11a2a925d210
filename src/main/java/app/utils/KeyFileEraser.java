package app.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;

/**
 * Erases a temporary key file before it is deleted: its bytes are overwritten with zeros so that
 * the key does not stay readable on disk (see {@link TempFileCleaner}).
 */
final class KeyFileEraser {

    private KeyFileEraser() {
    }

    static void erase(Path path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path.toFile(), "rws")) {
            byte[] zeros = new byte[8192];
            long length = file.length();
            for (long written = 0; written < length; written += zeros.length) {
                file.write(zeros, 0, (int) Math.min(zeros.length, length - written));
            }
        }
    }
}

/*
 * Keeps bytes in one file and replaces the file's whole content on every write.
 */
package t3.utils.store;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;

public class FileByteStorage implements ByteStorage {

    private final File file;

    public FileByteStorage(File file) {
        this.file = file;
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        writeAtomically(file, bytes);
    }

    private static void writeAtomically(File file, byte[] bytes) throws IOException {
        // The bytes go to a temp file in the default temp directory first, so the target is
        // replaced in one step when the move can be atomic; if the atomic move is refused, for
        // example across file systems, the plain replacing move is used.
        Path tempFile = Files.createTempFile("t3", "buffer");
        Files.write(tempFile, bytes);
        try {
            Files.move(tempFile, file.toPath(), StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            // fallback
            Files.move(tempFile, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Override
    public byte[] read() throws IOException {
        return FileUtils.readFileToByteArray(file);
    }
}

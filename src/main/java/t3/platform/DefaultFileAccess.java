package t3.platform;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class DefaultFileAccess implements FileAccess {
    @Override
    public Path createDirectories(Path path) throws IOException {
        return Files.createDirectories(path);
    }

    @Override
    public boolean exists(File file) {
        return file.exists();
    }

    @Override
    public String readString(File file, Charset charset) throws IOException {
        return FileUtils.readFileToString(file, charset);
    }

    /**
     * Writes the payload to a temporary file first and moves it into place, keeping a backup of the
     * previous file until the move has succeeded.
     *
     * If the file already has the same contents, only its timestamp is updated to now.
     */
    @Override
    public void writeAtomically(File file, byte[] payload) throws IOException {
        // A fresh UUID gives each call its own temp and backup names, so concurrent writes to one
        // file do not share them.
        String uuid = UUID.randomUUID().toString();
        File backup = new File(file.getAbsolutePath() + "." + uuid + ".backup");
        File temp = new File(file.getAbsolutePath() + "." + uuid + ".tmp");
        try {
            // Only files under 10,000,000 bytes are compared. Larger files are always rewritten.
            if (file.exists() && file.length() < 10_000_000 && Arrays.equals(FileUtils.readFileToByteArray(file), payload)) {
                // Mark the file as more recently updated
                Files.setLastModifiedTime(file.toPath(), FileTime.from(Instant.now()));
                return;
            }

            // Clears any leftovers under these names before writing.
            FileUtils.deleteQuietly(temp);
            FileUtils.deleteQuietly(backup);

            FileUtils.writeByteArrayToFile(temp, payload);

            if (file.exists()) {
                // The old file is moved aside so the target name is free for moveFile, which fails
                // when the destination exists.
                FileUtils.moveFile(file, backup);
            }

            try {
                // The final command in the process. Move the temporary file into the final position.
                FileUtils.moveFile(temp, file);
            } catch (IOException e) {
                // hmm, something went wrong.. restore the backup.
                FileUtils.deleteQuietly(file);
                // Puts the previous contents back, then rethrows the original move failure.
                FileUtils.moveFile(backup, file);
                throw e;
            }
        } finally {
            // On success the backup is deleted too, so no copy of the previous contents is kept.
            FileUtils.deleteQuietly(temp);
            FileUtils.deleteQuietly(backup);
        }
    }

    @Override
    public Date lastModified(File file) {
        if (file == null) {
            // A null file gives the epoch. A missing file also does, since File.lastModified
            // returns 0 for it.
            return Date.from(Instant.EPOCH);
        }
        return new Date(file.lastModified());
    }
}

package app.history;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.pmw.tinylog.Logger;

import app.history.pool.SqliteDatabase;
import app.utils.NamedThread;

/**
 * Runs history purging on its own single named thread; the static running flag keeps concurrent
 * purgers from overlapping across instances.
 */
public class HistoryDirCleaner {
    final String prefix = "[ " + HistoryDirCleaner.class.getSimpleName() + " ] ";
    static final AtomicBoolean running = new AtomicBoolean(false);
    private final ExecutorService executor = Executors.newSingleThreadExecutor(
            NamedThread.threadFactory(HistoryDirCleaner.class.getSimpleName())
    );

    /**
     * Deletes all the files in the directory.
     */
    public static void purgeHistory() {
        try {
            if (!Files.exists(SqliteDatabase.historyDir)) {
                return;
            }

            // Renaming first detaches the live directory, so files opened later land in a fresh
            // historyDir rather than the one being emptied.
            final Optional<Path> renameDirOpt = renameForDeletion();
            if (renameDirOpt.isPresent()) {
                final Path tmpDir = renameDirOpt.get();
                deleteRegularFiles(tmpDir);
                Files.deleteIfExists(tmpDir);
                return;
            }

            // Fallback when the rename fails: files are deleted in place and subdirectories are
            // kept.
            deleteRegularFiles(SqliteDatabase.historyDir);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private static void deleteRegularFiles(Path folder) throws IOException {
        try (Stream<Path> stream = Files.walk(folder)) {
            final List<Path> pathList = stream.toList();
            for (Path path : pathList) {
                if (Files.isRegularFile(path)) {
                    Files.deleteIfExists(path);
                }
            }
        }
    }

    private static Optional<Path> renameForDeletion() {
        String tmpDirName = null;
        try {
            // The millisecond timestamp keeps repeated purges from colliding on the temporary
            // name.
            tmpDirName =
                    SqliteDatabase.historyDir.toString()
                            + "_"
                            + System.currentTimeMillis()
                            + "_delete_me";

            if (SqliteDatabase.historyDir.toFile().renameTo(new File(tmpDirName))) {
                return Optional.of(Path.of(tmpDirName));
            }
            return Optional.empty();
        } catch (Exception e) {
            Logger.error(e);

            try {
                if (tmpDirName != null) {
                    Files.deleteIfExists(Path.of(tmpDirName));
                }
            } catch (Exception ex) {
                Logger.error(e);
            }
        }
        return Optional.empty();
    }

    public void start() {
        // The executor takes this one task, then shutdown lets its thread end after it finishes; a
        // second start call would be rejected.
        executor.execute(new HistoryPurger(this));
        executor.shutdown();
    }

    /**
     * Size of the history directory minus c.db, the connection database, which is never purged.
     */
    final long sizeWithoutDb() {
        long historySizeWithoutConnection = 0;

        // Example: a 50 MB directory holding a 2 MB c.db yields 48 MB.
        Path connectionDbPfs = Path.of(SqliteDatabase.historyDir.toString(), File.separator, "c.db");
        if (Files.exists(connectionDbPfs)) {
            historySizeWithoutConnection += FileUtils.sizeOf(connectionDbPfs.toFile());
        }

        return FileUtils.sizeOfDirectory(SqliteDatabase.historyDir.toFile()) - historySizeWithoutConnection;
    }

    final int compareByTime(PurgeCandidate o1, PurgeCandidate o2) {
        return o1.entry.getTimestamp().compareTo(o2.entry.getTimestamp());
    }
}

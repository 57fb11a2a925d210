package app.history;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import app.history.pool.DatabaseRegistry;
import app.history.pool.SqliteDatabase;
import app.store.sql.ActionTableStore;
import t3.utils.executors.TaskExecutors;
import t3.utils.store.AppSettings;

/**
 * One-time migration of history databases, gated by the settings version compared with the version
 * field.
 */
public class AsyncDbCleanup {
    private final int version = 1;

    public CompletableFuture<Void> scheduleCleanup() {
        final int currentVersion = AppSettings.instance().getVersion();
        // Runs only while the stored version is below 1; the version is saved only when the whole
        // run ends without an exception escaping.
        if (currentVersion < version) {
            return CompletableFuture
                    .runAsync(this::cleanDatabases, TaskExecutors.backgroundExecutor)
                    .handle((result, throwable) -> {
                        if (throwable == null) {
                            AppSettings.instance().setVersion(version);
                            AppSettings.instance().save();
                        } else {
                            // On failure the version stays unchanged, so the cleanup is tried
                            // again next time.
                            Logger.error(throwable);
                        }
                        return null;
                    });
        }
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Errors are logged here and rethrown, so the future above completes exceptionally and the
     * version is not bumped if any file failed.
     */
    private void cleanDatabases() {
        try {
            if (!Files.exists(SqliteDatabase.historyDir)) {
                return;
            }
            try (Stream<Path> stream = Files.walk(SqliteDatabase.historyDir)) {
                // The walk is materialised first so the stream is closed before any database is
                // opened.
                final List<Path> pathList = stream.toList();
                for (Path path : pathList) {
                    // skip: 1. if it's directory
                    //       2. if it's connection
                    if (!Files.isRegularFile(path) || path.toString().contains("c.db")) {
                        continue;
                    }

                    // open database if it's not opened yet
                    Optional<SqliteDatabase> openResult = DatabaseRegistry.tryOpenExclusive(path.toString());
                    if (openResult.isPresent()) {
                        SqliteDatabase db = openResult.get();
                        try (Connection connection = db.getConnection()) {
                            // Column changes run in a single transaction; on SQL failure it is
                            // rolled back and rethrown, aborting the remaining files.
                            connection.setAutoCommit(false);
                            try {
                                new ActionTableStore(() -> connection).addDocumentIdTypedColumns();

                                connection.commit();
                            } catch (SQLException e) {
                                connection.rollback();
                                throw e;
                            }
                        } finally {
                            // The exclusive hold is released even when the commit or rollback
                            // throws.
                            DatabaseRegistry.releaseExclusive(path.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            throw new RuntimeException(e);
        }
    }
}

package app.history;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import app.capture.CaptureId;
import app.history.pool.DatabaseRegistry;
import app.history.pool.SqliteDatabase;
import app.sync.model.ActionRecord;
import app.store.sql.ActionStore;
import app.store.sql.ActionTableStore;
import app.store.sql.CollectionInfo;
import app.store.sql.CollectionNameMapping;
import app.store.sql.LegacyActionTableStore;
import t3.utils.gui.dialogs.preferences.AgeLimit;
import t3.utils.gui.dialogs.preferences.AgeUnit;
import t3.utils.gui.dialogs.preferences.SizeLimit;
import t3.utils.store.AppSettings;

/**
 * Removes the oldest history actions, first by the size limit and then by the age limit, skipping
 * any database that is open elsewhere.
 */
class HistoryPurger implements Runnable {
    final HistoryDirCleaner cleaner;

    HistoryPurger(HistoryDirCleaner cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public void run() {
        boolean acquired = false;
        try {
            Logger.info(LocalDateTime.now() + cleaner.prefix + " -> run");

            if (!Files.exists(SqliteDatabase.historyDir)) {
                Logger.warn(LocalDateTime.now() + cleaner.prefix + " -> file [" + SqliteDatabase.historyDir + "] doesn't exist -> return");
                return;
            }

            // only one instance should do its job
            if (!HistoryDirCleaner.running.compareAndSet(false, true)) {
                Logger.info(LocalDateTime.now() + cleaner.prefix + " -> one instance is busy with cleaning so return");
                return;
            }
            acquired = true;

            final boolean isPurgeHistoryBySizeLimitEnabled = AppSettings.instance().isPurgeBySizeEnabled();
            final boolean isPurgeHistoryByDateLimitEnabled = AppSettings.instance().isPurgeByAgeEnabled();

            if (isPurgeHistoryBySizeLimitEnabled) {
                Logger.info(LocalDateTime.now() + cleaner.prefix + " -> enablePurgeHistoryBySizeLimit is enabled");

                final SizeLimit historyLimit = SizeLimit.parse(AppSettings.instance().getPurgeSizeLimit());
                long sizeOfDirBt = cleaner.sizeWithoutDb();
                final long historyLimitBt = historyLimit.toBytes();

                // Sizes exclude c.db, so a large connection database alone never triggers purging.
                if (sizeOfDirBt > historyLimitBt) {
                    try (Stream<Path> stream = Files.walk(SqliteDatabase.historyDir)) {
                        final List<Path> pathList = stream.toList();
                        for (Path path : pathList) {
                            // step1: purge
                            purgeBySize(historyLimitBt, path);
                            // step2
                            sizeOfDirBt = cleaner.sizeWithoutDb();
                        }
                    }
                } else {
                    Logger.info(LocalDateTime.now() + cleaner.prefix
                            + "-> sizeOfDirBt ["
                            + sizeOfDirBt
                            + "] is <= than historyLimitBt ["
                            + historyLimitBt
                            + "] -> skip cleaning");
                }
            }

            if (isPurgeHistoryByDateLimitEnabled) {
                Logger.info(LocalDateTime.now() + cleaner.prefix + " -> enablePurgeHistoryByDateLimit is enabled");

                final AgeLimit dateLimit = AgeLimit.parse(AppSettings.instance().getPurgeAgeLimit());

                try (Stream<Path> stream = Files.walk(SqliteDatabase.historyDir)) {
                    final List<Path> pathList = stream.toList();
                    for (Path path : pathList) {
                        // purge
                        purgeByDate(dateLimit, path);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            // Any failure marks the worker thread interrupted after logging it.
            Thread.currentThread().interrupt();
        } finally {
            // release the flag only if this instance set it
            if (acquired) {
                HistoryDirCleaner.running.set(false);
            }
        }
    }

    private void purgeByDate(AgeLimit dateLimit, Path path) throws SQLException {
        // 1. if it's directory
        // 2. if it's connection
        if ( ! Files.isRegularFile(path) ||
                path.toString().contains("c.db")) {
            return;
        }

        // is open with different connection by different thread
        final boolean isDbOpenedByDifferentConn = DatabaseRegistry.isOpen(path.toString());
        if (isDbOpenedByDifferentConn) {
            Logger.info(LocalDateTime.now() + cleaner.prefix + " -> database is opened, so skip it: " + path);
            return;
        }

        // Min-heap on timestamp, so the oldest actions come out first across all collections in
        // this file.
        PriorityQueue<PurgeCandidate> collectedForDeletion = new PriorityQueue<>((o1, o2) -> cleaner.compareByTime(o1, o2));

        // open database if it's not opened yet
        Optional<SqliteDatabase> openResult = DatabaseRegistry.tryOpenExclusive(path.toString());
        if (openResult.isPresent()) {
            SqliteDatabase db = openResult.get();
            try (Connection connection = db.getConnection()) {
                final ActionStore actionStore = new ActionStore(() -> connection);
                // Every action of every collection is loaded into memory before deleting starts.
                for (CollectionInfo record : (HashSet<CollectionInfo>) loadRecords(connection)) {
                    final List<ActionRecord> recordList = actionStore.loadActions(record.getSummaryId());
                    recordList.forEach(j -> collectedForDeletion.add(
                            new PurgeCandidate(record.getCollectionId(), record.getSummaryId(), j)
                    ));
                }

                while (!collectedForDeletion.isEmpty()) {
                    PurgeCandidate de = collectedForDeletion.poll();
                    ActionRecord entry = de.entry;
                    String tableName = de.tableName;
                    String nodeKey = de.recordKey;

                    LocalDateTime tsRecord = entry.getTimestamp();
                    CaptureId actionId = entry.getAction();
                    // Only MONTH and DAY are handled; other units delete nothing. Example: limit 3
                    // MONTH removes actions stamped three or more full months ago.
                    if (dateLimit.getUnit() == AgeUnit.MONTH) {
                        long diffInMonths = ChronoUnit.MONTHS.between(tsRecord, LocalDateTime.now());
                        // purge
                        if ( diffInMonths >= dateLimit.getAmount()) {
                            deleteRecord(connection, actionId, tableName, nodeKey);
                        }
                    } else if (dateLimit.getUnit() == AgeUnit.DAY) {
                        long diffInDays = ChronoUnit.DAYS.between(tsRecord, LocalDateTime.now());
                        // purge
                        if ( diffInDays >= dateLimit.getAmount() ) {
                            deleteRecord(connection, actionId, tableName, nodeKey);
                        }
                    }
                }

            } finally {
                DatabaseRegistry.releaseExclusive(path.toString());
            }
        } else {
            Logger.info(LocalDateTime.now() + cleaner.prefix + " -> database is opened, so skip it: " + path);
        }
    }

    private void purgeBySize(long historyLimitBt, Path path) throws SQLException {
        // 1. if it's directory
        // 2. if it's connection
        if ( ! Files.isRegularFile(path) ||
                path.toString().contains("c.db")) {
            return;
        }

        // is open with different connection by different thread
        final boolean isDbOpenedByDifferentConn = DatabaseRegistry.isOpen(path.toString());
        if (isDbOpenedByDifferentConn) {
            Logger.info(LocalDateTime.now() + cleaner.prefix + " -> database is opened, so skip it: " + path);
            return;
        }

        PriorityQueue<PurgeCandidate> collectedForDeletion = new PriorityQueue<>((o1, o2) -> cleaner.compareByTime(o1, o2));

        // open database if it's not opened yet
        Optional<SqliteDatabase> openResult = DatabaseRegistry.tryOpenExclusive(path.toString());
        if (openResult.isPresent()) {
            SqliteDatabase db = openResult.get();
            try (Connection connection = db.getConnection()) {
                final ActionStore actionStore = new ActionStore(() -> connection);
                for (CollectionInfo record : (HashSet<CollectionInfo>) loadRecords(connection)) {
                    final List<ActionRecord> recordList = actionStore.loadActions(record.getSummaryId());
                    recordList.forEach(j -> collectedForDeletion.add(
                            new PurgeCandidate(record.getCollectionId(), record.getSummaryId(), j)
                    ));
                }

                // Size is measured again after each delete, oldest first, and stops once under the
                // limit; the file may not shrink on disk after SQLite deletes, so this can run
                // until the queue is empty.
                while (!collectedForDeletion.isEmpty() && cleaner.sizeWithoutDb() > historyLimitBt) {
                    PurgeCandidate de = collectedForDeletion.poll();
                    ActionRecord entry = de.entry;
                    String tableName = de.tableName;
                    String docNodeKey = de.recordKey;
                    // purge
                    deleteRecord(connection, entry.getAction(), tableName, docNodeKey);
                }
            } finally {
                DatabaseRegistry.releaseExclusive(path.toString());
            }
        } else {
            Logger.info(LocalDateTime.now() + cleaner.prefix + " -> database is opened, so skip it: " + path);
        }
    }

    /**
     * Deletes the action from the legacy table, the typed table and the action log, each only if
     * present, then commits them together.
     */
    private void deleteRecord(Connection connection, CaptureId actionId, String tableName, String docNodeKey) throws SQLException {
        try {
            final LegacyActionTableStore nodeTable = new LegacyActionTableStore(() -> connection);
            if (nodeTable.hasTable(tableName)) {
                nodeTable.deleteByActionId(tableName, actionId);
            }

            final ActionTableStore actionTableStore = new ActionTableStore(() -> connection);
            if (actionTableStore.hasTable(tableName)) {
                actionTableStore.deleteByActionId(tableName, actionId);
            }

            final ActionStore actionStore = new ActionStore(() -> connection);
            if (actionStore.tableExists(docNodeKey)) {
                actionStore.deleteAction(docNodeKey, actionId);
            }

            // Commit and rollback assume the connection is not in auto-commit mode; a failure
            // rolls back all three deletes and rethrows.
            connection.commit();

        } catch (SQLException e) {
            connection.rollback();
            throw e;
        }
    }

    /**
     * Raw set of collection mappings; callers cast it to a HashSet of CollectionInfo.
     */
    private HashSet loadRecords(Connection connection) throws SQLException {
        final CollectionNameMapping collectionNameMapping = new CollectionNameMapping(() -> connection);
        return collectionNameMapping.loadAll();
    }
}

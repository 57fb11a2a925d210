/*
 * Keeps one SqliteDatabase per JDBC URL in two static maps, one for shared use and one for
 * exclusive use, all guarded by a single lock. Shared lookups wait on the released condition while
 * the URL is held exclusively; releasing, deleting or closing everything signals that condition.
 * An exclusive hold is granted only when the URL is in neither map, so it never coexists with a
 * shared entry for the same key. Failures that are caught are logged and rethrown as
 * DatabaseException.
 */
package app.history.pool;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.pmw.tinylog.Logger;

public class DatabaseRegistry {

    /**
     * Shared databases, keyed by URL. An entry stays until deleteDatabase or closeAll, so every
     * caller asking for the same name gets the same instance.
     */
    private static final ConcurrentHashMap<String, SqliteDatabase> openDatabases = new ConcurrentHashMap<>();
    /**
     * Exclusive holds, keyed by URL; only tryOpenExclusive adds to this map.
     */
    private static final ConcurrentHashMap<String, SqliteDatabase> exclusiveDatabases = new ConcurrentHashMap<>();
    private static final ReentrantLock lock = new ReentrantLock();
    /**
     * Signalled whenever an exclusive hold may have ended, waking callers looping in getDatabase
     * or getDatabaseWithTimeout.
     */
    private static final Condition released = lock.newCondition();

    /**
     * The name is a bare file name: toJdbcUrl turns "abc" into jdbc:sqlite:<historyDir>/abc.db.
     * The call blocks without limit while that URL is held exclusively, and an interrupt during
     * the wait comes out as DatabaseException.
     */
    public static SqliteDatabase getDatabase(String name) {
        try {
            lock.lock();
            String url = toJdbcUrl(name);
            // A loop, not an if, because after a wake-up another caller may already have taken the
            // hold again.
            while (exclusiveDatabases.containsKey(url))
                released.await();
            // The instance is created on first request under the lock, so two threads never build
            // two instances for one URL.
            if (!openDatabases.containsKey(url))
                openDatabases.put(url, new SqliteDatabase(url));
            return openDatabases.get(url);
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Works like getDatabase but gives up with a TimeoutException once the time runs out. That
     * exception passes through, since only InterruptedException and SQLException are converted.
     */
    public static SqliteDatabase getDatabaseWithTimeout(String name,  long timeout, TimeUnit unit) throws TimeoutException {
        try {
            lock.lock();
            String url = toJdbcUrl(name);
            long nanos = unit.toNanos(timeout);
            while (exclusiveDatabases.containsKey(url)) {
                // Waits again if another caller has taken the hold before this one runs,
                // until the remaining time is used up.
                if (nanos <= 0L) {
                    throw new TimeoutException("Access to this database can not be gained, since it's in exclusive use already.");
                }
                // awaitNanos returns the time left. With a 2-second timeout, a wake-up after 0.5 s
                // leaves about 1.5e9 nanos for the next round, and a result of zero or less ends
                // the wait.
                nanos = released.awaitNanos(nanos);
            }
            if (!openDatabases.containsKey(url))
                openDatabases.put(url, new SqliteDatabase(url));
            return openDatabases.get(url);
        } catch (InterruptedException | SQLException e) {
            Logger.error(e);
            throw new DatabaseException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * @param name path of the database file
     * @return the exclusively opened database, or empty if it is already in use
     */
    public static Optional<SqliteDatabase> tryOpenExclusive(String name) {
        try {
            // Unlike toJdbcUrl, this uses the name as the whole path, so it matches a shared entry
            // only if it equals <historyDir>/<name>.db.
            String url = "jdbc:sqlite:" + name;
            lock.lock();
            // This does not wait on released, unlike the shared lookups. A shared entry counts as
            // in use even if no connection is lent out at the moment.
            if (openDatabases.containsKey(url) || exclusiveDatabases.containsKey(url))
                return Optional.empty();
            if (!exclusiveDatabases.containsKey(url))
                exclusiveDatabases.put(url, new SqliteDatabase(url));
            return Optional.ofNullable(exclusiveDatabases.get(url));
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Closes and forgets both the shared and the exclusive instance for the bare name, wakes
     * waiters if an exclusive hold ended, then removes <historyDir>/<name>.db from disk.
     */
    public static void deleteDatabase(String name) {
        try {
            lock.lock();
            SqliteDatabase remove = openDatabases.remove(toJdbcUrl(name));
            if (remove != null) {
                remove.close();
            }
            SqliteDatabase removeExclusive = exclusiveDatabases.remove(toJdbcUrl(name));
            if (removeExclusive != null) {
                removeExclusive.close();
                released.signalAll();
            }
            // A missing file is not an error. An IOException arrives here wrapped by deleteFile
            // and leaves as DatabaseException.
            deleteFile(Path.of(SqliteDatabase.historyDir + File.separator + name + ".db"));
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseException(e);
        } finally {
            lock.unlock();
        }
    }

    public static boolean isOpen(String name) {
        try {
            lock.lock();
            // The map is keyed by JDBC URL; the name is the file's full path, as in
            // tryOpenExclusive.
            return openDatabases.containsKey("jdbc:sqlite:" + name);
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Closes every database and empties both maps; waiters are signalled.
     */
    public static void closeAll() {
        try {
            lock.lock();
            // Entries are closed before the maps are cleared; the next getDatabase for a name then
            // builds a new instance.
            openDatabases.forEach((name, database) -> {
                database.close();
            });
            exclusiveDatabases.forEach((name, database) -> {
                database.close();
            });
            openDatabases.clear();
            exclusiveDatabases.clear();
            // Waiters wake, find the exclusive map empty and go on.
            released.signalAll();
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes the same full path as tryOpenExclusive, not the bare name that toJdbcUrl expects. It
     * signals even when nothing was held, and waiters simply re-check the map.
     */
    public static void releaseExclusive(String name) {
        try {
            lock.lock();
            String url = "jdbc:sqlite:" + name;
            SqliteDatabase remove = exclusiveDatabases.remove(url);
            if(remove != null)
                remove.close();
            // wake up callers waiting for the exclusive use to end
            released.signalAll();
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseException(e);
        } finally {
            lock.unlock();
        }
    }

    private static void deleteFile(Path dir) {
        try {
            Files.deleteIfExists(dir);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps a bare name to the JDBC URL of <historyDir>/<name>.db, which is the map key for every
     * bare-name method.
     */
    private static String toJdbcUrl(String name) {
        return "jdbc:sqlite:" + SqliteDatabase.historyDir + File.separator + name + ".db";
    }
}

package t3.db.transaction;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.history.pool.DatabaseRegistry;

/**
 * Transactions begun on a thread and committed later, as the history store's cursors use them.
 */
class TransactionManagerTest {

    @TempDir
    static Path home;

    @AfterEach
    void closeDatabases() {
        DatabaseRegistry.closeAll();
    }

    @Test
    void aFailedCommitLeavesNoClosedConnectionBound() throws Exception {
        System.setProperty("user.home", home.toString());
        TransactionManager manager = new TransactionManager(DatabaseRegistry.getDatabase(UUID.randomUUID().toString()));
        manager.execute(() -> {
            Connection connection = manager.getConnection();
            connection.setAutoCommit(true);
            try (Statement statement = connection.createStatement()) {
                statement.execute("PRAGMA foreign_keys=ON");
                statement.execute("CREATE TABLE parent (id INTEGER PRIMARY KEY)");
                statement.execute("CREATE TABLE child (parent INTEGER REFERENCES parent(id) DEFERRABLE INITIALLY DEFERRED)");
            }
            connection.setAutoCommit(false);
        });

        manager.beginTransaction();
        Connection failed = manager.getConnection();
        try (Statement statement = failed.createStatement()) {
            statement.execute("INSERT INTO child VALUES (1)");
        }
        assertThrows(SQLException.class, manager::commitTransaction);

        manager.ensureOpen();
        assertNotSame(failed, manager.getConnection());
        manager.commitTransaction();
    }
}

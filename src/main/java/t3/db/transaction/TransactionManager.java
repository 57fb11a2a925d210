/*
 * Binds one JDBC connection from a SqliteDatabase to the calling thread for a transaction and
 * hands it to inner code through getConnection. The execute methods open a connection, turn off
 * auto-commit, run the work, commit, roll back on SQLException and always unbind and close.
 * beginTransaction or ensureOpen followed by commitTransaction does the same across separate
 * calls.
 */
package t3.db.transaction;

import java.sql.Connection;
import java.sql.SQLException;

import app.history.pool.ConnectionSource;
import app.history.pool.SqliteDatabase;

public class TransactionManager implements ConnectionSource{

    private final SqliteDatabase database;
    /**
     * Raw ThreadLocal holding the thread's current Connection, or null outside a transaction.
     */
    private final ThreadLocal connectionHolder = new ThreadLocal();

    public TransactionManager(SqliteDatabase database) {
        this.database = database;
    }

    public <T> T execute(SqlCallable<T> callable) throws SQLException {
        var connection = database.getConnection();
        try {
            // Only SQLException triggers rollback; a runtime exception skips it, but the finally
            // block still unbinds and closes.
            connection.setAutoCommit(false);
            connectionHolder.set(connection);
            var result = callable.call();
            connection.commit();
            return result;
        } catch (SQLException e) {
            connection.rollback();
            throw e;
        } finally {
            connectionHolder.set(null);
            connection.close();
        }
    }

    public void execute(SqlRunnable runnable) throws SQLException {
        var connection = database.getConnection();
        try {
            connection.setAutoCommit(false);
            connectionHolder.set(connection);
            runnable.run();
            connection.commit();
        } catch (SQLException e) {
            connection.rollback();
            throw e;
        } finally {
            connectionHolder.set(null);
            connection.close();
        }
    }

    public void beginTransaction() throws SQLException {
        var connection = database.getConnection();
        connection.setAutoCommit(false);
        connectionHolder.set(connection);
    }

    /**
     * Binds a connection to this thread unless one is bound already, so that cursors can read
     * outside execute; commitTransaction releases it.
     */
    public void ensureOpen() throws SQLException {
        if (connectionHolder.get() == null) {
            beginTransaction();
        }
    }

    public void commitTransaction() throws SQLException{
        // Throws IllegalStateException when no transaction is bound on this thread.
        var connection = getConnection();
        try {
            connection.commit();
        } catch (SQLException e) {
            connection.rollback();
            throw e;
        } finally {
            // Unbound even after a failed commit, so ensureOpen binds a fresh connection.
            connectionHolder.set(null);
            connection.close();
        }
    }

    @Override
    public Connection getConnection() {
        if (connectionHolder.get() != null){
            return (Connection) connectionHolder.get();
        } else {
            throw new IllegalStateException("Supposed to be called only within transaction");
        }
    }
}

package t3.veltavio.connection;

import java.sql.Connection;
import java.sql.SQLException;

import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionManagerException;

/**
 * The SQL server side of a migration: the saved connection whose JDBC connections the migration's
 * readers and writers open. A writer acquires one connection for its thread and releases it when
 * done.
 */
public class SqlSource implements t3.veltavio.source.DatabaseSource {

    private final SqlConnection connection;
    /**
     * Holds the last connection each thread acquired, and release closes only that one.
     */
    private final ThreadLocal<MetadataSource> acquired = new ThreadLocal<>();

    public SqlSource(SqlConnection connection) {
        this.connection = connection;
    }

    public SqlConnection getSqlConnection() {
        return connection;
    }

    /**
     * The same as {@link #acquire()}, for readers of a database source.
     */
    @Override
    public MetadataSource openSource() throws InterruptedException, app.utils.connman.ConnectionException {
        try {
            return acquire();
        } catch (ConnectionManagerException e) {
            // Wrapped so that openSource throws the checked type it declares.
            throw new app.utils.connman.ConnectionException(e, e.getMessage());
        }
    }

    /**
     * The same as {@link #release()}.
     */
    @Override
    public void closeSource() {
        release();
    }

    @Override
    public SqlConnection getConnectionInfo() {
        return connection;
    }

    /**
     * Opens a new JDBC connection to the server; the caller closes it.
     */
    public Connection openConnection() throws SQLException {
        return connection.openConnection();
    }

    /**
     * Opens a connection for the calling thread's writer.
     */
    public MetadataSource acquire() throws InterruptedException, ConnectionManagerException {
        // A cancelled thread fails before opening. isInterrupted does not clear the interrupt
        // flag, so it stays set.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Cancelled before connecting to " + connection.getName());
        }
        try {
            MetadataSource source = new MetadataSource(connection.openConnection(), connection.getDialect());
            // Set before handing out, so getDialect and getSettings see the saved connection.
            source.settings = connection;
            acquired.set(source);
            return source;
        } catch (SQLException e) {
            // describe(true) adds the server type, user, host, port and database to the message.
            throw new ConnectionManagerException("Could not connect to " + connection.describe(true) + ": " + e.getMessage(), e);
        }
    }

    /**
     * Closes the connection the calling thread acquired, if any.
     */
    public void release() {
        MetadataSource source = acquired.get();
        // Removed before closing, so even a failed close leaves the thread holding no connection.
        acquired.remove();
        if (source != null) {
            try {
                source.close();
            } catch (SQLException e) {
                // A failed close is only logged, so release never throws.
                Logger.warn(e, "Could not close the connection to {}", connection.getName());
            }
        }
    }
}

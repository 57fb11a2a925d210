/*
 * Shares one lazily opened connection among callers with a reference count. getConnection opens it
 * on first use through the authenticator and counts the caller. release uncounts, and at zero it
 * schedules an idle check five seconds later on a single-thread executor shared by every instance.
 * A failed open is kept and rethrown on each later call, so the provider does not retry after a
 * failure.
 */
package t3.utils.connman.provider;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.Validate;

import app.utils.AppInfo;
import app.utils.NamedThread;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionException;
import t3.utils.connman.net.ConnectionPoolRegistry;

public final class CachedConnectionProvider implements ConnectionProvider {

    private static final ScheduledExecutorService disconnectExecutor = Executors.newSingleThreadScheduledExecutor(NamedThread.newFactory(
            "CachedConnectionProvider disconnection thread"));

    static {
        AppInfo.addShutdownHook(disconnectExecutor::shutdown);
    }

    private final Connection3 connectionInfo;
    private final ConnectionAuthenticator authenticator;
    private int userCount = 0;
    private Connection2 connection;
    /**
     * Set only by connect and never cleared.
     */
    private volatile Throwable failure;

    public CachedConnectionProvider(Connection3 connectionInfo, ConnectionAuthenticator authenticator) {
        Validate.notNull(connectionInfo, "connectionInfo must not be null");
        this.connectionInfo = connectionInfo;
        this.authenticator = authenticator;
    }

    @Override
    public Connection3 getConnectionInfo() {
        return connectionInfo;
    }

    @Override
    public synchronized Connection2 getConnection() throws ConnectionException {
        if (connection == null && failure == null) {
            connect();
        }
        // ConnectionException and RuntimeException pass through unchanged; any other Throwable,
        // Error included, is wrapped in a ConnectionException.
        if (failure != null) {
            if (failure instanceof ConnectionException) {
                throw (ConnectionException) failure;
            }
            if (failure instanceof RuntimeException) {
                throw (RuntimeException) failure;
            }
            throw new ConnectionException(failure, failure.getMessage());
        }
        userCount++;
        return connection;
    }

    private void connect() {
        try {
            connection = authenticator.authenticate(connectionInfo);
        } catch (Throwable e) {
            failure = e;
        }
        if (failure != null && connection != null) {
            disconnect();
        }
    }

    @Override
    public synchronized void release() {
        if (userCount == 0) {
            throw new IllegalStateException("No users to detach");
        }
        userCount--;
        if (userCount == 0) {
            // E.g. two users get the connection and then both release it. The second release
            // reaches zero and schedules the check, and a getConnection in the five seconds before
            // it runs raises the count, so the connection is kept.
            disconnectExecutor.schedule(this::disconnectIfIdle, 5, TimeUnit.SECONDS);
        }
    }

    /**
     * Synchronized because it runs on the executor thread, not the caller's.
     */
    private synchronized void disconnectIfIdle() {
        if (userCount == 0 && connection != null) {
            disconnect();
        }
    }

    private void disconnect() {
        ConnectionPoolRegistry.getInstance().close(connection);
        connection = null;
    }
}

/*
 * Connects by submitting a CONNECT job to the connection manager and waiting for its result. If
 * the status logger captured an error, that error is thrown instead of returning the connection.
 */
package t3.utils.connman.provider;

import java.util.concurrent.atomic.AtomicReference;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ConnectionMode;

public class OidcAuthenticator implements ConnectionAuthenticator {

    private final ConnectionManager2 connectionManager;

    public OidcAuthenticator(ConnectionManager2 connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public Connection2 authenticate(Connection3 connectionInfo) throws Throwable {
        AtomicReference<Throwable> result = new AtomicReference<>();
        // Blocks the calling thread until the job completes. The logger's last log call decides
        // which error is seen below.
        Connection2 connection = connectionManager.submit(connectionInfo, ConnectionMode.CONNECT, new ResultStatusLogger(this, result)).get();
        Throwable error = result.get();
        if (error != null) {
            throw error;
        }
        return connection;
    }


}

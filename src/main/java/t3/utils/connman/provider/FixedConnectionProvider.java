/*
 * Wraps an already open connection. getConnection always returns it and release does nothing, so
 * this provider never counts users or closes the connection; its settings come from the connection
 * itself.
 */
package t3.utils.connman.provider;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionException;

public class FixedConnectionProvider implements ConnectionProvider {

    private final Connection2 connection;

    public FixedConnectionProvider(Connection2 connection) {
        this.connection = connection;
    }

    @Override
    public Connection2 getConnection() throws ConnectionException {
        return connection;
    }

    @Override
    public void release() {
    }

    @Override
    public Connection3 getConnectionInfo() {
        return connection.getConnectionInfo();
    }
}

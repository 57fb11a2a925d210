/*
 * Opens a connection directly through the pool registry and gathers both reported errors and
 * thrown exceptions in one ErrorCollector. If the collector holds an error, that error is thrown;
 * otherwise the opened connection is returned.
 */
package t3.utils.connman.provider;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ErrorCollector;
import t3.utils.connman.net.ConnectionPoolRegistry;

public class DirectAuthenticator implements ConnectionAuthenticator {

    @Override
    public Connection2 authenticate(Connection3 connectionInfo) throws Throwable {
        ErrorCollector result = new ErrorCollector();
        Connection2 connection = null;
        try {
            connection = ConnectionPoolRegistry.getInstance().open(connectionInfo, result);
        } catch (Exception exception) {
            result.record(exception);
        }
        if (!result.isOk()) {
            throw result.getError();
        }
        return connection;
    }

}

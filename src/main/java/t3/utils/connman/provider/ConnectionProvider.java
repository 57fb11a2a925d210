/*
 * Supplies a connection for stored settings; each successful getConnection is balanced by one
 * release.
 */
package t3.utils.connman.provider;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionException;

public interface ConnectionProvider {

    Connection3 getConnectionInfo();
    Connection2 getConnection() throws ConnectionException;
    void release();
}

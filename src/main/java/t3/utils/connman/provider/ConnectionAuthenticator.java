/*
 * Opens an authenticated connection from saved settings; any Throwable may escape to the caller.
 */
package t3.utils.connman.provider;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;

public interface ConnectionAuthenticator {

    Connection2 authenticate(Connection3 connectionInfo) throws Throwable;
}

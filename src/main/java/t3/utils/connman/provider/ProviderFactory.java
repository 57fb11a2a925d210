/*
 * Builds cached providers that authenticate either through OidcAuthenticator with the shared
 * ConnectionManager2 instance or through DirectAuthenticator. create serves any other
 * authenticator.
 */
package t3.utils.connman.provider;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;

public class ProviderFactory {

    public static CachedConnectionProvider cachedOidcProvider(Connection3 connectionInfo) {
        return create(connectionInfo, new OidcAuthenticator(ConnectionManager2.getInstance()));
    }

    public static CachedConnectionProvider cachedDirectProvider(Connection3 connectionInfo) {
        return create(connectionInfo,  new DirectAuthenticator());
    }

    public static CachedConnectionProvider create(Connection3 connectionInfo, ConnectionAuthenticator authenticator) {
        return new CachedConnectionProvider(connectionInfo, authenticator);
    }
}

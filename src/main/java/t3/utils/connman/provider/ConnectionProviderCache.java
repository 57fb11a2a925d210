/*
 * Keeps one OIDC-backed cached provider per connection id, created on first request and never
 * removed. A later Connection3 with the same id reuses the provider built from the first one. Only
 * the lookup is synchronized here; each provider locks its own opening.
 */
package t3.utils.connman.provider;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionException;

public class ConnectionProviderCache {

    private final Map<UUID, CachedConnectionProvider> providers = new HashMap<>();

    public ConnectionProviderCache() {
    }

    public Connection2 getConnection(Connection3 connectionInfo) throws ConnectionException {
        return providerFor(connectionInfo).getConnection();
    }

    private synchronized CachedConnectionProvider providerFor(Connection3 connectionInfo) {
        return providers.computeIfAbsent(connectionInfo.getId(), uuid -> ProviderFactory.cachedOidcProvider(connectionInfo));
    }
}

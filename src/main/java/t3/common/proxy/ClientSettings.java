package t3.common.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

import t3.common.portal.PortalConfig;
import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.network.ProxyServer;
import t3.utils.proxy.ProxyAuthSettings;
import t3.utils.store.AppSettings;
import t3.utils.store.ConnectivitySettings;

/**
 * How outgoing HTTP reaches the network: directly, through the system's proxy, or through the
 * proxy set by hand, with the proxy's basic authentication.
 */
public final class ClientSettings {

    private final Proxy proxy;
    private final String username;
    private final EncryptedSecret password;

    public ClientSettings(Proxy proxy, String username, EncryptedSecret password) {
        this.proxy = proxy;
        this.username = username;
        this.password = password;
    }

    public static ClientSettings from(AppSettings settings) {
        // The manual proxy is built before the mode is known, although only the manual branch of
        // of() uses it.
        Proxy manual = settings.getProxy().getNetworkProxy();
        return of(settings.isProxyEnabled(), settings.getProxyAuth(), manual);
    }

    /**
     * Does the same as from(AppSettings).
     */
    public static ClientSettings create(AppSettings settings) {
        return from(settings);
    }

    public static ClientSettings from(ConnectivitySettings settings) {
        ProxyServer server = settings.getProxyServer();
        // A blank host or a port of 0 or below means no manual proxy. A "socks" scheme, in any
        // case, gives a SOCKS proxy; any other scheme gives an HTTP one. The address is left
        // unresolved, so the host name is looked up only when connecting.
        Proxy manual = server.getHost().isBlank() || server.getPort() <= 0 ? Proxy.NO_PROXY
                : new Proxy("socks".equalsIgnoreCase(server.getScheme()) ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
                        InetSocketAddress.createUnresolved(server.getHost(), server.getPort()));
        return of(settings.isProxyEnabled(), settings.getProxy(), manual);
    }

    /**
     * Without a proxy, or in NO_PROXY mode, connections are direct; SYSTEM mode asks the system
     * for the licence portal's proxy; otherwise the proxy set by hand is used.
     */
    private static ClientSettings of(boolean enabled, ProxyAuthSettings auth, Proxy manual) {
        Proxy proxy;
        // A disabled proxy overrides any mode.
        if (!enabled || auth.getMode() == ProxyMode.NO_PROXY) {
            proxy = Proxy.NO_PROXY;
        } else if (auth.getMode() == ProxyMode.SYSTEM) {
            // The system is asked about the portal's address, so a proxy the system applies only
            // to other hosts is not used here. Only the first entry is taken, and an empty list
            // means a direct connection.
            List<Proxy> proxies = ProxySelector.getDefault().select(URI.create(PortalConfig.INSTANCE.getLicensePortalApiUrl()));
            proxy = proxies.isEmpty() ? Proxy.NO_PROXY : proxies.get(0);
        } else {
            // Any other mode uses the proxy set by hand, which can itself be NO_PROXY.
            proxy = manual;
        }
        // Credentials are kept only for a real proxy and a non-empty user name; otherwise both
        // stay null.
        boolean authenticates = proxy != Proxy.NO_PROXY && !auth.getUsername().isEmpty();
        return new ClientSettings(proxy, authenticates ? auth.getUsername() : null, authenticates ? auth.getPassword() : null);
    }

    /**
     * Returns the same value as getProxyConfig().
     */
    public Proxy getProxy() {
        return proxy;
    }

    /**
     * The proxy connections go through; {@link Proxy#NO_PROXY} for direct ones.
     */
    public Proxy getProxyConfig() {
        return proxy;
    }

    /**
     * The proxy user; null without proxy authentication.
     */
    public String getUsername() {
        return username;
    }

    /**
     * The proxy password; null without proxy authentication.
     */
    public EncryptedSecret getPassword() {
        return password;
    }
}

package t3.utils.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;

import t3.utils.network.ProxyServer;
import t3.utils.store.AppSettings;

/**
 * A proxy set by hand: protocol, host and port. {@link #getInstance()} gives the one in the
 * settings, together with the settings' proxy switches and authentication.
 */
public class ProxyConfiguration {

    private final ProxyType type;
    private final String host;
    private final int port;

    public ProxyConfiguration(ProxyType type, String host, int port) {
        // Nulls become NONE and empty, so the getters never return null.
        this.type = type == null ? ProxyType.NONE : type;
        this.host = host == null ? "" : host;
        this.port = port;
    }

    /**
     * The proxy configured in the settings.
     */
    public static ProxyConfiguration getInstance() {
        // Read at each call, so a change in the settings shows at the next call.
        return AppSettings.getInstance().getProxy();
    }

    public ProxyType getType() {
        return type;
    }

    public ProxyType getProtocol() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getProxyHost() {
        return host;
    }

    public int getProxyPort() {
        return port;
    }

    /**
     * "http" or "socks"; empty without a protocol.
     */
    public String getProxyScheme() {
        // NONE's text is empty, so the scheme is empty too.
        return type.getText().toLowerCase();
    }

    public ProxyServer getProxyServer() {
        // A new object on each call.
        return new ProxyServer(host, port, getProxyScheme());
    }

    public boolean isProxyEnabled() {
        // Read from the settings, not from this object's fields.
        return AppSettings.getInstance().isProxyEnabled();
    }

    public boolean isUseDifferentProxyConfigForLicenseManager() {
        return AppSettings.getInstance().isUseDifferentProxyConfigForLicenseManager();
    }

    /**
     * The settings' proxy mode and authentication.
     */
    public ProxyAuthSettings getProxy() {
        return AppSettings.getInstance().getProxyAuth();
    }

    /**
     * This proxy as Java's networking uses it; a direct connection without host or protocol.
     */
    public Proxy getNetworkProxy() {
        // A blank host or a port of 0 or less also means a direct connection.
        if (type == ProxyType.NONE || host.isBlank() || port <= 0) {
            return Proxy.NO_PROXY;
        }
        // Unresolved, so the host name is looked up only when connecting.
        return new Proxy(type == ProxyType.SOCKS ? Proxy.Type.SOCKS : Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }
}

package t3.common.proxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

import t3.common.portal.PortalConfig;
import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.store.AppSettings;

/**
 * How outgoing HTTP reaches the network: directly, or, when the proxy setting is on, through the
 * proxy the system names for the licence portal. No proxy credentials are kept in the settings.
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
        if (!settings.isProxyEnabled()) {
            return new ClientSettings(Proxy.NO_PROXY, null, null);
        }
        List<Proxy> proxies = ProxySelector.getDefault().select(URI.create(PortalConfig.INSTANCE.getLicensePortalApiUrl()));
        return new ClientSettings(proxies.isEmpty() ? Proxy.NO_PROXY : proxies.get(0), null, null);
    }

    public Proxy getProxy() {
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

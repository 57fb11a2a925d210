package t3.utils.store;

import t3.utils.network.ProxyServer;
import t3.utils.proxy.ProxyAuthSettings;

/**
 * One set of proxy settings to reach the network with, apart from the saved settings: the proxy
 * server, whether a proxy is used, whether the licence manager has a proxy configuration of its
 * own, and the proxy mode and authentication.
 */
public class ConnectivitySettings {

    /**
     * Starts as a server with an empty host and port 0, so the getter never gives null before a
     * setter call.
     */
    private ProxyServer proxyServer = new ProxyServer("", 0, "");
    private boolean proxyEnabled;
    private boolean useDifferentProxyConfigForLicenseManager;
    /**
     * Final, so callers change authentication through the returned object rather than replacing
     * it.
     */
    private final ProxyAuthSettings proxy = new ProxyAuthSettings();

    public ProxyServer getProxyServer() {
        return proxyServer;
    }

    public void setProxyServer(ProxyServer proxyServer) {
        this.proxyServer = proxyServer;
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }

    public boolean isUseDifferentProxyConfigForLicenseManager() {
        return useDifferentProxyConfigForLicenseManager;
    }

    public void setUseDifferentProxyConfigForLicenseManager(boolean useDifferent) {
        this.useDifferentProxyConfigForLicenseManager = useDifferent;
    }

    public ProxyAuthSettings getProxy() {
        return proxy;
    }
}

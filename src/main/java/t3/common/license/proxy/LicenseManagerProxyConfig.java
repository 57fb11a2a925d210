package t3.common.license.proxy;

import t3.utils.proxy.ProxyConfig;
import t3.utils.proxy.ProxyType;

/**
 * The proxy through which the licence manager connects, when it uses another proxy than the rest
 * of the program.
 */
public class LicenseManagerProxyConfig extends ProxyConfig {

    public LicenseManagerProxyConfig(ProxyType type, String host, int port) {
        // Adds nothing to ProxyConfig; type, host and port are passed on unchanged.
        super(type, host, port);
    }
}

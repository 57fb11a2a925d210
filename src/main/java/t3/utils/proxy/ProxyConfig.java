package t3.utils.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * A proxy set by hand (protocol, host and port) that can be handed to java.net as a {@link Proxy}.
 */
public class ProxyConfig extends ProxyConfiguration {

    public ProxyConfig(ProxyType type, String host, int port) {
        super(type, host, port);
    }

    /**
     * The proxy for java.net; a direct connection without a protocol or host.
     */
    public Proxy toProxy() {
        // Either no protocol or an empty host means a direct connection.
        if (getType() == ProxyType.NONE || getHost().isEmpty()) {
            return Proxy.NO_PROXY;
        }
        // Any type but SOCKS and NONE becomes HTTP.
        Proxy.Type type = getType() == ProxyType.SOCKS ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
        // Unresolved, so the host name is not looked up here.
        return new Proxy(type, InetSocketAddress.createUnresolved(getHost(), getPort()));
    }
}

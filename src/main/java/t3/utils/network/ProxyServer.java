package t3.utils.network;

/**
 * A proxy server's address: host, port and scheme (http or socks).
 */
public final class ProxyServer {

    private final String host;
    private final int port;
    private final String scheme;

    public ProxyServer(String host, int port, String scheme) {
        // A null host is kept as an empty string; port and scheme are stored unchecked.
        this.host = host == null ? "" : host;
        this.port = port;
        this.scheme = scheme;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getScheme() {
        return scheme;
    }
}

package t3.utils.z;

/**
 * A server's network address: host and port.
 */
public interface ServerEndpoint {

    /**
     * The host name or address, without the port.
     */
    String getHost();

    int getPort();
}

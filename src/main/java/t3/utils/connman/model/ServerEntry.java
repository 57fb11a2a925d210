package t3.utils.connman.model;

/**
 * A server as listed in a connection's host list, read from "host:port".
 */
public class ServerEntry extends ServerDescription {

    public ServerEntry(final String text) {
        super(text);
    }

    public ServerEntry(final String host, final int port) {
        super(host, port);
    }

    /**
     * The entry is its own details; no copy is made.
     */
    public ServerDescription getServerDetails() {
        return this;
    }
}

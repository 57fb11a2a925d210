package t3.utils.connman.hosts;

import app.utils.connman.ConnectionConfig;
import t3.utils.connman.model.ServerEntry;

/**
 * A replica set member in a connection's server list, with the note the user keeps about it.
 */
public class ServerConfig extends ConnectionConfig {

    private final ServerEntry serverDescription;

    public ServerConfig(final ServerEntry serverDescription) {
        // Host and port are taken from the entry once; the entry is kept for its tag.
        super(serverDescription.getHost(), serverDescription.getPort());
        this.serverDescription = serverDescription;
    }

    /**
     * This gives the same value as getHost().
     */
    public String getHostName() {
        return getHost();
    }

    public ServerEntry getServerDescription() {
        return serverDescription;
    }
}

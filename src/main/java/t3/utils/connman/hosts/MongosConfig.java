package t3.utils.connman.hosts;

import app.utils.connman.ConnectionConfig;

/**
 * A mongos router in a sharded cluster connection's server list.
 */
public class MongosConfig extends ConnectionConfig {

    /**
     * Host and port go to the base configuration as given, with no default port applied.
     */
    public MongosConfig(final String host, final int port) {
        super(host, port);
    }
}

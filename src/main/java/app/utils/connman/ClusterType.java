package app.utils.connman;

/**
 * How the servers of a connection are laid out.
 */
public enum ClusterType {
    /**
     * This is separate from the driver's com.mongodb.connection.ClusterType, which Connection2
     * imports under the same simple name.
     */
    STANDALONE,
    REPLICA_SET,
    SHARDED_CLUSTER,
    DNS_SEEDLIST
}

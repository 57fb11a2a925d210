package t3.utils.shell.engine;

import java.util.stream.Collectors;

import app.utils.connman.ClusterType;
import app.utils.connman.Connection2;

/**
 * The servers a shell is connected to: the comma-joined host:port list (with the replica set's
 * name and a slash in front for a replica set) and the kind of cluster they form.
 */
public class HostInfo {
    private final String host;
    private final String clusterLabel;
    private final String displayName;

    public HostInfo(String host, String clusterLabel, String displayName) {
        this.host = host;
        this.clusterLabel = clusterLabel;
        this.displayName = displayName;
    }

    /** What the connection reaches now. */
    public static HostInfo of(Connection2 connection) {
        String hosts = connection.getServerAddresses().stream()
                .map(address -> address.getHost() + ":" + address.getPort())
                .collect(Collectors.joining(","));
        String setName = connection.getOptions().getReplicaSetName();
        // The replica set form is "name/host:port,host:port", for example "rs0/a:27017,b:27017".
        // With no set name, only the hosts are shown.
        if (connection.isReplicaSet() && setName != null && !setName.isEmpty()) {
            hosts = setName + "/" + hosts;
        }
        String label;
        // This is checked first, so a connection that reports both sharded and replica set is
        // labelled a sharded cluster.
        if (connection.isShardedCluster()) {
            label = "Sharded Cluster";
        } else if (connection.isReplicaSet()) {
            label = "Replica Set";
        } else {
            // Any cluster type other than STANDALONE that is neither sharded nor a replica set is
            // shown as a plain "Cluster".
            label = connection.getOptions().getClusterType() == ClusterType.STANDALONE ? "Standalone" : "Cluster";
        }
        return new HostInfo(hosts, label, connection.getDisplayName());
    }

    public String getHost() {
        return host;
    }

    public String getClusterLabel() {
        return clusterLabel;
    }

    /** The hosts, or the connection's name when none is known yet. */
    public String getDisplayText() {
        // Joining an empty address list gives "", which falls back to the display name.
        return host == null || host.isEmpty() ? displayName : host;
    }
}

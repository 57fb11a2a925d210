package app.utils.connman;

import java.util.ArrayList;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import com.mongodb.ConnectionString;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import t3.utils.connman.model.ServerDescription;
import t3.utils.connman.net.ConnectionPoolRegistry;

/**
 * Keeps the saved connections and opens and closes the live ones.
 */
public class ConnectionManager2 {

    private static final ConnectionManager2 INSTANCE = new ConnectionManager2();

    private final List<Connection3> connections = new CopyOnWriteArrayList<>();
    private final Map<UUID, Instant> lastConnected = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(NamedThread.newFactory("Connection manager"));

    public static ConnectionManager2 getInstance() {
        return INSTANCE;
    }

    // ---- saved connections

    public List<Connection3> getConnections() {
        return connections;
    }

    /** Saves a connection, replacing the one with the same id. */
    public void addConnection(final Connection3 connection) {
        connections.removeIf(c -> c.getId().equals(connection.getId()));
        connections.add(connection);
    }

    public Connection3 findById(final UUID id) {
        return connections.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
    }

    public Connection3 findConnection(final UUID id) {
        return findById(id);
    }

    public Connection3 findConnectionInfo(final UUID id) {
        return findById(id);
    }

    public Connection3 getConnection(final UUID id) {
        return findById(id);
    }

    public Connection3 get(final UUID id) {
        return findById(id);
    }

    public boolean hasConnection(final UUID id) {
        return findById(id) != null;
    }

    /**
     * Connections from text holding one connection string a line ("mongodb://..." or
     * "mongodb+srv://..."); other lines are skipped.
     */
    public List<Connection3> parseConnections(final String text) {
        final List<Connection3> result = new ArrayList<>();
        for (String line : text.split("\\R")) {
            final String uri = line.trim();
            if (!uri.startsWith("mongodb://") && !uri.startsWith("mongodb+srv://")) {
                continue;
            }
            try {
                result.add(fromConnectionString(new ConnectionString(uri)));
            } catch (IllegalArgumentException e) {
                Logger.warn(e, "Skipping connection string {0}", uri);
            }
        }
        return result;
    }

    private static Connection3 fromConnectionString(final ConnectionString cs) {
        final Connection3 c = new Connection3();
        c.setName(String.join(",", cs.getHosts()));
        c.uriScheme = cs.isSrvProtocol() ? UriScheme.SRV : UriScheme.STANDARD;
        c.getHosts().clear();
        for (String host : cs.getHosts()) {
            c.getHosts().add(new ServerDescription(host));
        }
        if (cs.isSrvProtocol()) {
            c.setClusterType(ClusterType.DNS_SEEDLIST);
        } else if (cs.getRequiredReplicaSetName() != null) {
            c.setClusterType(ClusterType.REPLICA_SET);
            c.setReplicaSetName(cs.getRequiredReplicaSetName());
        } else if (cs.getHosts().size() > 1) {
            c.setClusterType(ClusterType.SHARDED_CLUSTER);
        }
        if (cs.getCredential() != null) {
            c.setUsername(cs.getCredential().getUserName());
            c.setAuthSource(cs.getCredential().getSource());
            if (cs.getCredential().getPassword() != null) {
                c.setPassword(cs.getCredential().getPassword(), false);
            }
            final String mechanism = cs.getCredential().getMechanism();
            c.setAuthMechanism(mechanism == null ? AuthMechanism.SHA256 : AuthMechanism.fromAuthString(mechanism));
        }
        c.setSslEnabled(Boolean.TRUE.equals(cs.getSslEnabled()));
        if (cs.getReadPreference() != null) {
            c.setReadPreference(ReadPreference.fromString(cs.getReadPreference().getName()));
        }
        return c;
    }

    // ---- live connections

    /**
     * Opens a connection for the settings.
     *
     * @throws ConnectionException with the driver's error when the server cannot be reached or
     *         refuses the login
     */
    public Connection2 connect(final Connection3 info) throws ConnectionException {
        final ErrorCollector errors = new ErrorCollector();
        final Connection2 connection = ConnectionPoolRegistry.getInstance().open(info, errors);
        if (!errors.isOk() || connection == null) {
            final Throwable error = errors.getError();
            throw new ConnectionException(error, "Failed to connect to " + info.getDisplayName()
                    + (error == null ? "" : ": " + error.getMessage()));
        }
        lastConnected.put(info.getId(), Instant.now());
        return connection;
    }

    /** Connects in the background; a failure is logged to the logger and the future yields null. */
    public Future<Connection2> submit(final Connection3 info, final ConnectionMode mode, final StatusLogger logger) {
        return executor.submit(() -> {
            try {
                final Connection2 connection = connect(info);
                logger.log("Connected to " + info.getDisplayName() + " (" + mode + ")", false, null, false);
                return connection;
            } catch (ConnectionException e) {
                logger.log(e.getMessage(), true, e, true);
                return null;
            }
        });
    }

    /** When a connection with this id was last opened in this session; null if not yet. */
    public Instant getLastConnected(final UUID id) {
        return lastConnected.get(id);
    }

    public boolean isConnected(final UUID id) {
        return ConnectionPoolRegistry.getInstance().isOpen(id);
    }

    /** Closes the connection and forgets it. */
    public void closeConnection(final Connection2 connection) {
        ConnectionPoolRegistry.getInstance().close(connection);
    }

    /** What opens the driver clients of connections. */
    public ConnectionPoolRegistry getConnector() {
        return ConnectionPoolRegistry.getInstance();
    }

    public List<Connection3> getConnectionInfos() {
        return connections;
    }

    /**
     * The settings to open a connection with; the saved connection itself, as its credentials
     * are stored with it.
     */
    public Connection3 prepareConnection(final Connection3 node, final Shell shell) {
        return node;
    }

    /**
     * Checks that the connection's server accepts its login by opening and closing a connection.
     *
     * @return the settings when the login works, null when it does not
     */
    public Connection3 authenticate(final Connection3 node, final Shell shell, final boolean showProgress) {
        try {
            closeConnection(connect(prepareConnection(node, shell)));
            return node;
        } catch (ConnectionException e) {
            Logger.warn(e, "Authentication failed for {0}", node.getDisplayName());
            return null;
        }
    }

    /** A user is done with the connection; it is closed. */
    public void release(final Connection2 connection) {
        closeConnection(connection);
    }
}

package t3.utils.connman.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import org.bson.BsonDocument;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.ClusterType;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionException;
import app.utils.connman.ErrorCollector;
import app.utils.connman.StatusLogger;
import t3.utils.connman.model.ServerDescription;

/**
 * Opens the driver clients of connections, keeps track of the open ones and closes them.
 */
public final class ConnectionPoolRegistry {

    private static final ConnectionPoolRegistry INSTANCE = new ConnectionPoolRegistry();

    /**
     * A concurrent key set lets the streams in isOpen and find run while other threads add or
     * remove connections.
     */
    private final Set<Connection2> open = ConcurrentHashMap.newKeySet();

    private ConnectionPoolRegistry() {
    }

    public static ConnectionPoolRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Opens a client for the settings and checks that the server answers (ping). On failure the
     * error goes to the collector, the client is closed and null comes back.
     */
    public Connection2 open(final Connection3 info, final ErrorCollector errors) {
        MongoClient client = null;
        try {
            // The driver connects lazily, so only the ping below shows that the server answers.
            client = MongoClients.create(info.toClientSettings());
            client.getDatabase("admin").runCommand(new Document("ping", 1));
            final Connection2 connection = new Connection2(info, client);
            // A connection is added only after the ping succeeds, so a failed attempt never enters
            // the set.
            open.add(connection);
            Logger.info("Connected to {0}", info.getDisplayName());
            return connection;
        } catch (Exception e) {
            Logger.warn(e, "Could not connect to {0}", info.getDisplayName());
            errors.record(e);
            // Client is null when create itself threw. Otherwise it is closed, so a failed attempt
            // leaves no open driver client.
            if (client != null) {
                client.close();
            }
            return null;
        }
    }

    /** Closes the connection's client; a connection not opened here is closed all the same. */
    public void close(final Connection2 connection) {
        if (connection != null) {
            // The connection is removed before it is closed, so find no longer hands it out while
            // it closes.
            open.remove(connection);
            connection.close();
        }
    }

    /** Whether a connection with this id is open. */
    public boolean isOpen(final UUID id) {
        // A matching id is not enough: a connection that reports itself not connected counts as
        // closed while it is still in the set.
        return open.stream().anyMatch(c -> c.getId().equals(id) && c.isConnected());
    }

    /** The open connection with this id, or null when none is open. */
    public Connection2 find(final UUID id) {
        return open.stream().filter(c -> c.getId().equals(id) && c.isConnected()).findFirst().orElse(null);
    }

    /**
     * Opens a connection for the settings, or, when a server is given, directly to that one server
     * with the same settings. Failures go to the logger as well.
     *
     * @throws ConnectionException with the driver's error
     */
    public Connection2 openConnection(final Connection3 info, final StatusLogger logger, final ConnectionConfig server)
            throws ConnectionException {
        Connection3 settings = info;
        if (server != null) {
            // A copy is used so the saved settings stay untouched. It keeps the original id, so
            // isOpen and find locate it under that id.
            settings = new Connection3(info);
            settings.setId(info.getId());
            // Standalone, so the driver talks to the one added server and does not discover the
            // rest of the set.
            settings.setClusterType(ClusterType.STANDALONE);
            settings.addHost(new ServerDescription(server.getHost(), server.getPort()));
        }
        final ErrorCollector errors = new ErrorCollector();
        final Connection2 connection = open(settings, errors);
        if (connection == null) {
            final Throwable error = errors.getError();
            // For example, "Failed to connect to Local: Timed out"; with no recorded error, only
            // the first part remains.
            final String message = "Failed to connect to " + settings.getDisplayName() + (error == null ? "" : ": " + error.getMessage());
            // The status logger is optional; the exception is thrown either way.
            if (logger != null) {
                logger.log(message, true, error, true);
            }
            // The error may be null when the collector recorded none.
            throw new ConnectionException(error, message);
        }
        return connection;
    }

    /** The collections of a database with their kind (collection, view, time series ...). */
    public List<CollectionDescriptor> listCollections(final Connection2 connection, final String database) {
        final List<CollectionDescriptor> result = new ArrayList<>();
        for (Document d : connection.getDatabase(database).listCollections()) {
            final CollectionDescriptor c = new CollectionDescriptor();
            c.name = d.getString("name");
            final Document options = d.get("options", Document.class);
            // Options are never null: a missing options document becomes an empty one.
            c.options = options == null ? new BsonDocument() : options.toBsonDocument();
            final String type = d.getString("type");
            // View and time series are told apart by their type. A clustered collection is
            // recognised only by its options, so that check must come before the plain collection
            // case.
            if ("view".equals(type)) {
                c.type = CollectionType.VIEW;
            } else if ("timeseries".equals(type)) {
                c.type = CollectionType.TIMESERIES;
            } else if (options != null && options.containsKey("clusteredIndex")) {
                c.type = CollectionType.CLUSTERED_COLLECTION;
            } else if (type == null || "collection".equals(type)) {
                c.type = CollectionType.COLLECTION;
            } else {
                c.type = CollectionType.OTHER;
            }
            result.add(c);
        }
        return result;
    }
}

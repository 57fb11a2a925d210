package app.utils.connman;

import java.util.UUID;
import java.util.stream.Stream;

import app.resource.ConnectionModel;
import t3.sync.cache.ResourceCache;

/**
 * Tells the connections saved on this machine apart from the ones that come from a shared
 * folder; the saved ones are kept by the registered {@link ConnectionManager2}, the shared ones by
 * the resource cache of the sharing service.
 */
public enum ConnectionManager {
    INSTANCE;

    private final Registry registry = new Registry();

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public Registry getRegistry() {
        return registry;
    }

    /**
     * Looks connections up by id among the saved and the shared ones.
     */
    public static final class Registry {

        private Registry() {
        }

        /** The connections saved on this machine. */
        public Stream<Connection3> getServers() {
            return ConnectionRegistry.getManager().getConnections().stream();
        }

        /** The shared resource that holds the connection with the id, or null when none does. */
        public ConnectionModel findConnection(final UUID connectionId) {
            return ResourceCache.INSTANCE.findByContentId(connectionId);
        }
    }
}

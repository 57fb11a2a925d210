package t3.utils.connman.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.utils.connman.Connection3;

/**
 * Where the saved connections are kept: looked up by id and saved back after a change.
 */
public interface ConnectionRepository {

    /** The saved connection with this id, or null. */
    Connection3 getConnection(UUID id);

    /** Saves the connections, each replacing the saved one with the same id. */
    void saveConnections(List<Connection3> connections);

    /** Saves the connections of the map (keyed by their id). */
    default void saveAll(final Map<UUID, ? extends Connection3> connections) {
        // Only the values are passed, and the keys are not checked against the ids. An empty map
        // still calls saveConnections, with an empty list.
        saveConnections(new ArrayList<>(connections.values()));
    }
}

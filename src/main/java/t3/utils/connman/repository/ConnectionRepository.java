package t3.utils.connman.repository;

import java.util.List;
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
}

package t3.eldanex.gui.profiler;

import app.utils.connman.Connection2;

/**
 * The connection the profiler tab reads from: the one it was opened with until connecting (or the
 * filter panel) puts another in its place.
 */
class ConnectionState {

    private Connection2 connection;

    ConnectionState(Connection2 connection) {
        this.connection = connection;
    }

    Connection2 getConnection() {
        return connection;
    }

    /**
     * Replaces the connection that later profiler queries and commands run on.
     */
    void setConnection(Connection2 connection) {
        this.connection = connection;
    }

    /** The connection that the profiler's queries and commands run on. */
    Connection2 getActiveConnection() {
        // Currently the same connection that getConnection returns.
        return connection;
    }
}

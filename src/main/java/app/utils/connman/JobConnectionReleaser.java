package app.utils.connman;

import java.util.Objects;

import org.pmw.tinylog.Logger;

/**
 * Hands the open connections of a job (such as a schema scan of the SQL migration) back once the
 * job is done: a connection stays open for the next job, unless the job asks for it to be closed,
 * did not finish, or the manager was stopped ({@link #active} cleared).
 */
public class JobConnectionReleaser {

    /** Cleared when the user stops the jobs; from then on released connections are closed. */
    volatile boolean active = true;

    private final ConnectionManager2 connections;

    public JobConnectionReleaser() {
        this(ConnectionManager2.getInstance());
    }

    public JobConnectionReleaser(final ConnectionManager2 connections) {
        this.connections = connections;
    }

    /**
     * A job is done with the open connection of this name (its saved name or id).
     *
     * @param keepOpen whether the connection may stay open for the next job (the job finished)
     * @param close    whether the connection is to be closed in any case
     */
    public void releaseConnection(final String name, final boolean keepOpen, final boolean close) {
        if (keepOpen && active && !close) {
            return;
        }
        connections.getConnections().stream()
                .filter(c -> Objects.equals(name, c.getName()) || Objects.equals(name, String.valueOf(c.getId())))
                .map(c -> connections.getConnector().find(c.getId()))
                .filter(Objects::nonNull)
                .forEach(c -> {
                    Logger.debug("Closing the connection {0}", name);
                    connections.closeConnection(c);
                });
    }
}

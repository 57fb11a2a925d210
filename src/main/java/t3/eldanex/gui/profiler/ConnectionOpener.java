package t3.eldanex.gui.profiler;

import com.mongodb.ServerAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionManager2;
import t3.utils.executors.TaskExecutors;

/**
 * Opens, in the background, a direct connection to each member of the replica set that the
 * profiler tab's connection is open to, since every member keeps its own profile.
 */
class ConnectionOpener {

    /**
     * @param settings the replica set's connection settings, null when its login failed
     */
    ConnectionFuture open(Connection3 settings, ConnectionState state) {
        // The connection is read on the calling thread, so a later setConnection on the state does
        // not change which replica set is connected.
        Connection2 connection = state.getConnection();
        CompletableFuture<ConnectionResult> future = CompletableFuture.supplyAsync(() -> {
            // A failed login becomes an error result rather than an exception, so the future still
            // completes normally.
            if (settings == null) {
                return new ConnectionResult(new ConnectionException(
                        "Could not log in to " + connection.getName()));
            }
            List<Connection2> members = new ArrayList<>();
            try {
                for (ServerAddress address : connection.getServerAddresses()) {
                    // One direct connection per server address, opened in the order the addresses
                    // are listed.
                    members.add(ConnectionManager2.getInstance().getConnector().openConnection(settings, null,
                            new ConnectionConfig(address.getHost(), address.getPort())));
                }
            } catch (ConnectionException e) {
                Logger.warn(e, "Could not connect to the replica set members");
                // On the first failure, the members opened so far are closed, so a failed result
                // holds no open connections.
                members.forEach(ConnectionManager2.getInstance()::closeConnection);
                // The failure goes into the replica result, not the error, so hasError stays false
                // and the connection is still given.
                return new ConnectionResult(connection, new ProfilerResult(e.getMessage()));
            }
            return new ConnectionResult(connection, new ProfilerResult(members, null));
        }, TaskExecutors.EXECUTOR);
        return new ConnectionFuture(future);
    }
}

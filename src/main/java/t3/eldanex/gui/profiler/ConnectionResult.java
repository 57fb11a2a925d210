package t3.eldanex.gui.profiler;

import app.utils.connman.Connection2;

/**
 * What connecting the profiler tab gave: the connection and the connections to the replica set's
 * members (or why they could not be opened), or the error that stopped connecting.
 */
class ConnectionResult {

    private final Connection2 connection;
    private final ProfilerResult replicaResult;
    private final Throwable error;

    /**
     * The error result has no connection but an empty replica result, so getReplicaResult never
     * returns null.
     */
    ConnectionResult(Throwable error) {
        this.connection = null;
        this.replicaResult = ProfilerResult.empty();
        this.error = error;
    }

    ConnectionResult(Connection2 connection, ProfilerResult replicaResult) {
        this.connection = connection;
        this.replicaResult = replicaResult;
        // Without an error, hasError is false even when the members could not be opened;
        // getReplicaResult tells that.
        this.error = null;
    }

    boolean hasError() {
        return error != null;
    }

    Throwable getError() {
        return error;
    }

    Connection2 getConnection() {
        return connection;
    }

    /** The member connections as entries, or the reason they could not be opened. */
    ProfilerResult getReplicaResult() {
        return replicaResult;
    }
}

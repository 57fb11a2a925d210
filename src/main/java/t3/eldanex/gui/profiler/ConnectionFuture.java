package t3.eldanex.gui.profiler;

import java.util.concurrent.CompletableFuture;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager2;

/**
 * Connecting the profiler tab in the background. Disposing it (when the tab closes) closes the
 * member connections that were opened for the tab, once connecting is done.
 */
class ConnectionFuture {

    private final CompletableFuture<ConnectionResult> future;
    private boolean disposed;

    ConnectionFuture(CompletableFuture<ConnectionResult> future) {
        this.future = future;
    }

    CompletableFuture<ConnectionResult> getFuture() {
        return future;
    }

    boolean isDisposed() {
        return disposed;
    }

    void dispose() {
        disposed = true;
        future.thenAccept(result -> {
            if (!result.hasError() && !result.getReplicaResult().hasError()) {
                for (Object member : result.getReplicaResult().getEntries()) {
                    ConnectionManager2.getInstance().closeConnection((Connection2) member);
                }
            }
        });
    }
}

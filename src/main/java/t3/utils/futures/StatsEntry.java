package t3.utils.futures;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

/**
 * The result of loading one stats document, reloaded now and then: each load takes a new version
 * and only the latest load may complete the entry, so results of older overlapping loads are
 * dropped. Callers lock around it.
 */
public class StatsEntry {

    /**
     * A SettableFuture can be set only once, so each finished load needs a new future for the next
     * result.
     */
    private SettableFuture<Object> future = SettableFuture.create();
    private long version;
    private int count;

    /**
     * Starts a load and returns its version; a new future is started unless the last one is still
     * waiting.
     */
    public long nextVersion() {
        // A waiting future is kept so callers already holding it get the newest load's result.
        // Only a done one is replaced.
        if (future.isDone()) {
            future = SettableFuture.create();
        }
        return ++version;
    }

    /** Completes the entry with the load's result; false when a later load has started. */
    public boolean complete(long loadVersion, Object value) {
        // Loads older than the latest version are dropped, so an earlier slow load cannot
        // overwrite a newer one.
        if (loadVersion != version) {
            return false;
        }
        count++;
        // Returns false if the future is already done, e.g. the same version completed twice.
        return future.set(value);
    }

    /** Fails the entry with the load's error; false when a later load has started. */
    public boolean completeExceptionally(long loadVersion, Throwable error) {
        return loadVersion == version && future.setException(error);
    }

    /** The result of the latest load. */
    public ListenableFuture getFuture() {
        return future;
    }

    /** How many loads completed. */
    public int getCount() {
        return count;
    }
}

/*
 * Tracks which actions and collections currently have a running worker, in one set that several
 * threads share.
 */
package t3.storage.executor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.capture.CaptureId;

public class ActiveActions {

    /**
     * The synchronized wrapper locks add and removeIf internally, but streaming does not lock, so
     * the contains methods hold the set's lock while they iterate.
     */
    private final Set keys = Collections.synchronizedSet(new HashSet());

    public void add(String collectionName, CaptureId actionId) {
        this.keys.add(new ActionKey(collectionName, actionId));
    }

    /**
     * Removes every key with this capture id, whatever its collection name.
     */
    public void remove(CaptureId captureId) {
        this.keys.removeIf(k -> ((ActionKey) k).actionId.equals(captureId));
    }

    public boolean containsAction(CaptureId captureId) {
        synchronized (this.keys) {
            return this.keys.stream().anyMatch(k -> ((ActionKey) k).actionId.equals(captureId));
        }
    }

    public boolean containsCollection(String collectionName) {
        synchronized (this.keys) {
            return this.keys.stream().anyMatch(k -> ((ActionKey) k).collectionName.equals(collectionName));
        }
    }
}

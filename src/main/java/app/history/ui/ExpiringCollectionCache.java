/*
 * Keeps sync contexts keyed by their filter capture id for a limited time. A lookup within a
 * minute of storing returns the stored value, and a later lookup drops it. store, lookup and clear
 * share the entries map behind one lock.
 */
package app.history.ui;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import app.capture.CaptureId;
import app.sync.SyncContext;

final class ExpiringCollectionCache extends LinkedHashMap<CaptureId, PendingRestore> {

  private final Object lock = new Object();
  private final HashMap<CaptureId, PendingRestore> entries = new HashMap<>();
  // Entries older than this many milliseconds are treated as expired.
  private final long ttlMillis = 60000;

  public void store(SyncContext context) {
    synchronized (lock) {
      PendingRestore value = new PendingRestore(this, context, System.currentTimeMillis());
      entries.put(context.getFilter(), value);
    }
  }

  public Optional lookup(CaptureId capture) {
    synchronized (lock) {
      PendingRestore value = entries.get(capture);
      if (value != null) {
        // Example: an entry stored at 1000 ms and looked up at 50000 ms is 49000 ms old and hits.
        // At 61000 ms its age equals the 60000 limit, so the entry is removed and empty is
        // returned.
        if ((System.currentTimeMillis() - value.timestamp) < ttlMillis) {
          return Optional.ofNullable(value.source);
        } else {
          entries.remove(capture);
        }
      }
      return Optional.empty();
    }
  }

  @Override
  public void clear() {
    synchronized (lock) {
      entries.clear();
    }
  }

  @Override
  protected boolean removeEldestEntry(Map.Entry<CaptureId, PendingRestore> eldest) {
    var timestamp = eldest.getValue().timestamp;
    // Drops the map's own eldest entry when more than 10 are held or that entry is older than the
    // time limit.
    return size() > 10 || (System.currentTimeMillis() - timestamp) > ttlMillis;
  }

}

package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.futures.StatsEntry;
import t3.utils.document.CachedDocument;
import app.utils.document.Document2;

/** Caches database and collection stats documents of a connection. */
public class CollectionStatsCache {

  /**
   * Constructs a new instance for the specified connection.
   *
   * @param connection the connection
   */
  public CollectionStatsCache(Connection2 connection) {
    this.connection = connection;
  }
  
  /** removes all documents from the cache */
  public void clear() {
    // Each map is locked by its own monitor; the two clears are not atomic together.
    synchronized (documentCache) { documentCache.clear(); }
    synchronized (documentCacheByPair) { documentCacheByPair.clear(); }
  }

  /**
   * Invalidates the cache for the specified name and triggers a reload of
   * the stats document.
   *
   * @param name the database name
   */
  public void invalidateDocument(String name) {
    // Drops the cached entry first so the refresh below sees null and always starts a reload.
    synchronized (documentCache) { documentCache.remove(name); }
    synchronized (documentCacheByPair) { documentCacheByPair.remove(name); }
    refreshDocument(name);
  }
  
  /**
   * Clears the cache by pair and triggers a reload of the collection stats.
   *
   * @param namespace the namespace
   * @param name      the collection name
   */
  public void refreshStats(String namespace, String name) {
    evictPair(namespace, name);
    refreshPair(namespace, name);
  }

  /**
   * Starts an asynchronous reload of the stats document for the specified
   * name, unless a reload is pending or the cached document is still fresh.
   *
   * @param name the database name
   */
  public void refreshDocument(String name) {
    synchronized(documentCache) {
      Document2 doc = (Document2) documentCache.get(name);
      // Reload when nothing is cached, or when a real cached document has outlived the time to
      // live; an entry holding the pending marker never triggers a second load.
      boolean shouldChange
      = doc == null
      || doc != pendingMarker
      && doc instanceof CachedDocument
      && ((CachedDocument)doc).isOlderThan(CACHE_TTL_MILLIS);
      if (!shouldChange) return;
      // The marker is stored under the lock so concurrent callers see a reload in progress and
      // return early.
      documentCache.put(name, pendingMarker);
    }
    // Loading runs outside the lock so the loader's callbacks can take it again.
    loadDocument(name, null, null);
  }
  
  /**
   * Asynchronously loads the stats document for the specified name and
   * stores it in the cache.
   *
   * @param name      the database name
   * @param onSuccess invoked after completing successfully
   * @param onError   invoked after completing with an error
   */
  public void loadDocument(String name, Consumer onSuccess, Consumer onError) {
    StatsEntry promise;
    long version;
    synchronized(documentCache) {
      promise = (StatsEntry) statsByName.computeIfAbsent(name, key -> new StatsEntry());
      // Each load takes a new version; only the latest load can complete the entry, so results
      // from older overlapping loads are ignored.
      version = promise.nextVersion();
    }

    connection.getStatsLoader().loadDatabaseStats(
      connection,
      name,
      doc -> {
        boolean shouldSucceed = false;
        CachedDocument cachedDocument;
        synchronized(documentCache) {
          cachedDocument = new CachedDocument(doc);
          // Caches the document only when this load is still the current version.
          if (promise.complete(version, cachedDocument)) {
            documentCache.put(name, cachedDocument);
            shouldSucceed = true;
          }
        }
        if (shouldSucceed && onSuccess != null) {
          // Callbacks run outside the lock so they cannot deadlock with cache access.
          onSuccess.accept(cachedDocument);
        }
      },
      ex -> {
        boolean shouldFail = false;
        synchronized(documentCache) {
          if (promise.completeExceptionally(version, ex)) {
            Object existing = documentCache.get(name);
            // Clears only the pending marker, leaving any older real document cached after a
            // failed reload.
            if (existing == pendingMarker) {
              documentCache.remove(name);
            }
            shouldFail = true;
          }
        }
        if (shouldFail && onError != null) {
          onError.accept(ex);
        }
      }
    );
  }
  
  /**
   * Returns a <code>Future</code> for the stats document of the specified
   * name, starting an asynchronous reload if needed.
   *
   * @param name the name of the database
   * @return the <code>Future</code> for the result
   */
  public ListenableFuture getDocumentFuture(String name) {
    // Triggers a reload first so the returned future reflects a pending or fresh load.
    refreshDocument(name);
    StatsEntry promise;
    synchronized(documentCache) {
      promise = (StatsEntry) statsByName.computeIfAbsent(name, key -> new StatsEntry());
    }
    return promise.getFuture();
  }
  
  /**
   * Returns a <code>Future</code> for the collection stats for the specified
   * namespace/collection name pair, starting an asynchronous reload if needed.
   *
   * @param namespace the namespace
   * @param name      the collection name
   * @return the <code>Future</code> for the result
   */
  public ListenableFuture getPairFuture(String namespace, String name) {
    // Triggers a reload first so the returned future reflects a pending or fresh load.
    refreshPair(namespace, name);
    StatsEntry promise;
    synchronized(documentCacheByPair) {
      promise
      = (StatsEntry) statsByPair.computeIfAbsent(
         new Pair<>(namespace, name),
         key->new StatsEntry()
      );
    }
    return promise.getFuture();
  }
  
  /**
   * Synchronously returns the collection stats for the specified namespace and
   * name.
   *
   * @param namespace  the namespace
   * @param name       the collection name
   * @param timeOutMS  the timeout in msec
   * @return the collection stats, as a pair (the document and the count of
   * the stats entry), or <code>null</code> if collection stats computation
   * against this namespace and collection are not registered or failed.
   */
  public Pair getStats(String namespace, String name, int timeOutMS) {
    Future<Document2> future = getPairFuture(namespace, name);
    if (future == null) {
      Logger.debug(String.format("no collection stats registered for %s.%s", namespace, name));
      return null;
    }

    Document2 accumulator = null;
    try {
      // Blocks up to the timeout; a timeout or an interrupt yields null rather than an exception.
      accumulator = future.get(timeOutMS, TimeUnit.MILLISECONDS);
    } catch (ExecutionException e) {
      Logger.warn("Exception when getting collection stats", e.getCause());
      return null;
    } catch (InterruptedException | TimeoutException e) {
      Logger.warn(e);
      return null;
    }
    StatsEntry entry;
    synchronized(documentCacheByPair) {
      entry
      = (StatsEntry) statsByPair.computeIfAbsent(
          new Pair<>(namespace, name),
          key->new StatsEntry()
        );
    }
    // Returns the document along with the entry's count.
    return new Pair(accumulator, entry.getCount());
  }

  /** Evicts the cache entry (if any) for the specified namespace and name. */
  public void evictPair(String namespace, String name) {
    synchronized(documentCacheByPair) {
      documentCacheByPair.remove(new Pair<>(namespace, name));
    }
  }
  
  /** Evicts the cache entry (if any) for the specified name. */
  public void evictDocument(String name) {
    synchronized(documentCache) {
      documentCache.remove(name);
    }
  }

  /**
   * Starts an asynchronous reload of the collection stats for the specified
   * namespace and name, unless a reload is pending or the cached stats are
   * still fresh.
   *
   * @param namespace  the namespace
   * @param name       the collection name
   */
  public void refreshPair(String namespace, String name) {
    synchronized(documentCacheByPair) {
      Document2 accumulator = (Document2) documentCacheByPair.get(new Pair<>(namespace, name));
      // Same freshness rule as for databases: reload when empty or when older than the time to
      // live, never while pending.
      boolean shouldChange
      = accumulator == null
      || accumulator != pendingMarker
      && accumulator instanceof CachedDocument
      && ((CachedDocument)accumulator).isOlderThan(CACHE_TTL_MILLIS);
      if (!shouldChange) return;
      documentCacheByPair.put(new Pair<>(namespace, name), pendingMarker);
    }
    loadStats(namespace, name, null, null);
  }
  
  /**
   * Asynchronously loads the collection stats for the specified namespace and
   * name and stores them in the cache.
   *
   * @param namespace the namespace
   * @param name      the collection name
   * @param onSuccess invoked after completing successfully
   * @param onError   invoked after completing with an error
   */
  public void loadStats(
    String namespace,
    String name,
    Consumer onSuccess,
    Consumer onError
  ) {
    StatsEntry promise;
    long version;
    synchronized(documentCacheByPair) {
      Pair id = new Pair<>(namespace, name);
      promise = (StatsEntry) statsByPair.computeIfAbsent(id, key -> new StatsEntry());
      // The version taken here decides which overlapping load may complete the entry.
      version = promise.nextVersion();
    }
    
    connection.getStatsLoader().loadCollectionStats(
      connection,
      namespace,
      name,
      accRaw -> {
        boolean shouldSucceed = false;
        CachedDocument cachedDocument;
        synchronized(documentCacheByPair) {
          cachedDocument = new CachedDocument(accRaw);
          if (promise.complete(version, cachedDocument)) {
            documentCacheByPair.put(new Pair<>(namespace, name), cachedDocument);
            shouldSucceed = true;
          }
        }
        if (shouldSucceed && onSuccess != null) {
          onSuccess.accept(cachedDocument);
        }
      },
      ex -> {
        Logger.warn(ex);
        boolean shouldFail = false;
        synchronized(documentCacheByPair) {
          if (promise.completeExceptionally(version, ex)) {
            Pair id = new Pair<>(namespace, name);
            Object existing = documentCacheByPair.get(id);
            // Removes only the pending marker, so a stale but valid result survives the failure.
            if (existing == pendingMarker) {
              documentCacheByPair.remove(id);
            }
            shouldFail = true;
          }
        }
        if (shouldFail && onError != null) {
          onError.accept(ex);
        }
      }
    );
  }
  
  /** the age after which cached entries are reloaded */
  private static final int CACHE_TTL_MILLIS = 60000;
  
  /** the associated connection */
  private final Connection2 connection;
  
  /** map from database name to cached stats document */
  private final Map documentCache = new HashMap<>();
  
  /** map from database name to stats entry */
  private final Map statsByName = new HashMap<>();

  /** map from namespace/collection name pair to the collection stats */
  private final Map documentCacheByPair = new HashMap<>();
  
  /** map from namespace/collection name pair to stats entry */
  private final Map statsByPair = new HashMap<>();
  
  /** the instance to use as the pending document marker */
  private final Document2 pendingMarker = new Document2();
}

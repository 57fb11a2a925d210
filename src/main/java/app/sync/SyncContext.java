/*
 * Carries the settings and results of one sync run in an object whose fields are all final. Each
 * with-method returns a new copy with one value replaced, and every other field is passed along by
 * reference, including the change map, summary, future and items. Because copies share one future,
 * completing it from any copy reaches whoever holds that future. Results are delivered by
 * completing that future with a copy that carries them.
 */
package app.sync;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.comparison.ComparisonConfig;
import app.history.DiffSet;
import app.history.EmptyDiffSet;
import app.capture.ActionType;
import app.capture.CaptureId;
import app.secure.store.SecureStore;
import app.restore.key.KeyPairMap;
import app.utils.connman.Connection2;

public class SyncContext
{
  private final List items;
  private final KeyPairMap changes;
  private final DiffSet summary;
  private final CompletableFuture future;

  private final Connection2 connection;
  private final CaptureId filter;
  private final SecureStore source;
  private final ComparisonConfig namespace;
  /**
   * Ids handed to SyncRunner.execute; ContextBuilder starts this as an empty list.
   */
  private final List ids;
  private final ActionType actionType;
  private final int skip;
  private final int limit;
  /**
   * Holds -1 from ContextBuilder until withBatchSize sets it; BatchUpdateTask passes it to the
   * store scan.
   */
  private final int batchSize;
  private final boolean batched;

  /**
   * Package-private so that ContextBuilder, in the same package, creates the first context; the
   * run-result fields get fresh defaults here rather than arguments.
   */
  SyncContext(
      Connection2 connection,
      CaptureId filter,
      SecureStore source,
      ComparisonConfig namespace,
      List ids,
      ActionType actionType,
      int skip,
      int limit,
      int batchSize,
      boolean batched)
  {
    this.connection = connection;
    this.filter = filter;
    this.source = source;
    this.namespace = namespace;
    this.ids = ids;
    this.actionType = actionType;
    this.skip = skip;
    this.limit = limit;
    this.batchSize = batchSize;
    this.batched = batched;

    this.changes = KeyPairMap.create();
    this.summary = new EmptyDiffSet();
    // This future is already completed, and complete on it has no effect, so results reach a
    // caller only after withFuture installs a pending one, as SyncRunner does.
    this.future = CompletableFuture.completedFuture(null);
    this.items = new ArrayList<>();
  }

  /**
   * Every with-method calls this to copy all fourteen values, so a new field must be added here
   * and to each with-call or the copies will drop it.
   */
  private SyncContext(
      Connection2 connection,
      CaptureId filter,
      SecureStore source,
      ComparisonConfig namespace,
      List ids,
      ActionType actionType,
      int skip,
      int limit,
      int batchSize,
      boolean batched,
      KeyPairMap changes,
      DiffSet summary,
      CompletableFuture future,
      List items)
  {
    this.connection = connection;
    this.filter = filter;
    this.source = source;
    this.namespace = namespace;
    this.ids = ids;
    this.actionType = actionType;
    this.skip = skip;
    this.limit = limit;
    this.batchSize = batchSize;
    this.batched = batched;

    this.changes = changes;
    this.summary = summary;
    this.future = future;
    this.items = items;
  }

  public boolean getBatched()
  {
    return batched;
  }

  public ActionType getActionType()
  {
    return actionType;
  }

  public Connection2 getConnection()
  {
    return connection;
  }

  public CaptureId getFilter()
  {
    return filter;
  }

  public SecureStore getSource()
  {
    return source;
  }

  public ComparisonConfig getNamespace()
  {
    return namespace;
  }

  public List getIds()
  {
    return ids;
  }

  public int getSkip()
  {
    return skip;
  }

  public int getLimit()
  {
    return limit;
  }

  public int getBatchSize()
  {
    return batchSize;
  }

  public KeyPairMap getChanges()
  {
    return changes;
  }

  public List getItems()
  {
    return items;
  }

  /**
   * Builds a copy that holds the given items and completes the shared future with that copy. The
   * waiting side gets the items, while this instance's own items list is unchanged.
   */
  public void completeWithItems(List items)
  {
    final SyncContext context = this.withItems(items);
    context.future.complete(context);
  }

  /**
   * Works like completeWithItems but for the summary. SyncTask calls it on a copy that already
   * carries the change map, so both arrive together.
   */
  public void completeWithSummary(DiffSet summary)
  {
    final SyncContext context = this.withSummary(summary);
    context.future.complete(context);
  }

  /**
   * Completes the shared future exceptionally, so anyone joining on it sees the given exception
   * instead of a context.
   */
  public void fail(Exception e)
  {
    future.completeExceptionally(e);
  }

  public DiffSet getSummary()
  {
    return summary;
  }

  /**
   * SyncRunner attaches the store it opens in its constructor through this, because ContextBuilder
   * leaves the source null.
   */
  public SyncContext withSource(SecureStore source)
  {
    return new SyncContext(connection, filter, source, namespace, ids, actionType, skip, limit, batchSize, batched, changes, summary, future, items);
  }

  public SyncContext withSkip(int skip)
  {
    return new SyncContext(connection, filter, source, namespace, ids, actionType, skip, limit, batchSize, batched, changes, summary, future, items);
  }

  public SyncContext withLimit(int limit)
  {
    return new SyncContext(connection, filter, source, namespace, ids, actionType, skip, limit, batchSize, batched, changes, summary, future, items);
  }

  public SyncContext withBatchSize(int batchSize)
  {
    return new SyncContext(connection, filter, source, namespace, ids, actionType, skip, limit, batchSize, batched, changes, summary, future, items);
  }

  public SyncContext withChanges(KeyPairMap changes)
  {
    return new SyncContext(connection, filter, source, namespace, ids, actionType, skip, limit, batchSize, batched, changes, summary, future, items);
  }

  public SyncContext withFuture(CompletableFuture future)
  {
    return new SyncContext(connection, filter, source, namespace, ids, actionType, skip, limit, batchSize, batched, changes, summary, future, items);
  }

  public SyncContext withItems(List items)
  {
    return new SyncContext(connection, filter, source, namespace, ids, actionType, skip, limit, batchSize, batched, changes, summary, future, items);
  }

  public SyncContext withSummary(DiffSet summary)
  {
    return new SyncContext(connection, filter, source, namespace, ids, actionType, skip, limit, batchSize, batched, changes, summary, future, items);
  }

  public SyncContext withIds(List ids)
  {
    return new SyncContext(connection, filter, source, namespace, ids, actionType, skip, limit, batchSize, batched, changes, summary, future, items);
  }

}

/*
 * Starts a background thread on each call to run a read or sync task on a prepared SyncContext,
 * and returns a future that the task completes. The constructor attaches a SecureStore opened on
 * the source database to the context. execute runs a history task over a skip/limit/id window, and
 * executeAll runs a sync task over everything. Only the most recently started thread is kept for
 * stop and status checks.
 */
package app.sync;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import app.capture.ActionType;
import app.history.pool.DatabaseKey;
import app.secure.store.SecureStore;
import app.secure.store.StoreException;
import app.history.task.ByIdTask;
import app.history.task.DirectReadTask;
import app.history.task.HistoryTask;
import app.history.task.MergeReadTask;
import app.sync.task.BatchUpdateTask;
import app.sync.task.DeleteTask;
import app.sync.task.SyncTask;
import app.sync.task.UpdateTask;
import app.utils.NamedThread;
import app.utils.connman.Connection2;

public class SyncRunner
{
  private final SyncContext context;
  /**
   * Each execute or executeAll call replaces this, so stop and isRunning see only the latest
   * thread.
   */
  private NamedThread worker;

  public SyncRunner(final SyncContext context) throws StoreException
  {
    final Connection2 connection = context.getConnection();
    final String database = context.getNamespace().getSourceConfig().getDatabaseName();
    this.context = context.withSource(new SecureStore(new DatabaseKey(connection, database)));
  }

  public CompletableFuture execute(int skip, int limit, final List ids)
  {
    final CompletableFuture future = new CompletableFuture<>();
    // A fresh pending future is installed so the task's completion reaches this caller; the
    // context from the constructor holds an already completed one.
    final SyncContext sc = context.withSkip(skip).withLimit(limit).withIds(ids).withFuture(future);

    final ActionType actionType = sc.getActionType();
    final boolean batched = sc.getBatched();

    HistoryTask task;

    try {
      if (actionType == ActionType.Delete) {
        task = new DirectReadTask(sc);
      } else if (actionType == ActionType.Update) {
        if (batched)
          task = new ByIdTask(sc);
        else
          task = new MergeReadTask(sc);
      } else {
        // Thrown inside the try, so it ends up in the returned future rather than at the caller.
        throw new RuntimeException("Not supported action type: " + actionType);
      }

      this.worker = new NamedThread(task, HistoryTask.class.getSimpleName());
      this.worker.start();
    }
    catch (Exception e) {
      Logger.error(e);
      future.completeExceptionally(e);
    }

    return future;
  }

  public CompletableFuture<SyncContext> executeAll()
  {
    final CompletableFuture future = new CompletableFuture<>();
    SyncContext sc = context.withFuture(future);

    final ActionType actionType = sc.getActionType();
    final boolean batched = sc.getBatched();

    SyncTask task;

    if (actionType == ActionType.Delete) {
      task = new DeleteTask(sc);
    } else if (actionType == ActionType.Update) {
      if (batched)
        task = new BatchUpdateTask(sc.withBatchSize(100));
      else
        task = new UpdateTask(sc);
    } else {
      // Unlike execute, this throws straight to the caller, and no thread is started.
      throw new RuntimeException("Not supported action type: " + actionType);
    }

    this.worker = new NamedThread(task, SyncTask.class.getSimpleName());
    this.worker.start();
    return future;
  }

  public boolean isIdle()
  {
    return !isRunning();
  }

  public void stop()
  {
    if (this.worker != null)
      worker.interrupt();
  }

  public boolean isRunning()
  {
    // A worker that has been interrupted, whether by stop or by itself after a failure as
    // SyncTask.run does, counts as not running even before the thread ends.
    return worker != null && worker.isAlive() && !worker.isInterrupted();
  }

}

/*
 * Runs on the worker thread. It opens the target collection and a SecureStore on the target
 * database named in the context's config, and passes both to the subclass's process step. It then
 * completes the context's future with the returned summary and change map. Any failure completes
 * the future exceptionally instead.
 */
package app.sync.task;

import com.mongodb.MongoInterruptedException;
import com.mongodb.client.MongoCollection;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.comparison.ComparisonConfig;
import app.history.DiffSet;
import app.capture.CaptureId;
import app.history.pool.DatabaseKey;
import app.secure.store.SecureStore;
import app.restore.key.KeyPairMap;
import app.sync.SyncContext;
import app.utils.InterruptedTaskException;
import app.utils.connman.Connection2;

public abstract class SyncTask implements Runnable
{
  protected final SyncContext context;

  public SyncTask(final SyncContext context)
  {
    this.context = context;
  }

  @Override
  public final void run()
  {
    try {
      final Connection2 connection = this.context.getConnection();
      final CaptureId filter = this.context.getFilter();
      final ComparisonConfig config = this.context.getNamespace();
      final String database = config.getTargetConfig().getDatabaseName();
      final String collectionName = config.getTargetConfig().getCollectionName();
      final MongoCollection<Document> collection = connection
          .getDatabase(database)
          .getCollection(collectionName);
      // This store is built from the target database name, not taken from the context's source.
      final SecureStore source = new SecureStore(new DatabaseKey(
          connection,
          database
      ));

      SyncResult result = process(config, source, collectionName, filter, collection);
      final DiffSet summary = result.summary;
      final KeyPairMap changes = result.changes;

      this.context.withChanges(changes).completeWithSummary(summary);
    }
    catch (InterruptedException | MongoInterruptedException e) {
      Logger.error(e);
      this.context.fail(new InterruptedTaskException());
      Thread.currentThread().interrupt();
    }
    catch (Exception e) {
      Logger.error(e);
      this.context.fail(e);
      // The flag is set here too, so SyncRunner.isRunning reports false once a task has failed.
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Declared package-private and abstract, so subclasses must be in this package; they may widen
   * it to protected, as the tasks here do.
   */
  abstract SyncResult process(
      ComparisonConfig config,
      SecureStore source,
      String collectionName,
      CaptureId filter,
      MongoCollection<Document> collection
  ) throws Exception;

}

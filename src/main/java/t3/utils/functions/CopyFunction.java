/*
 * A task whose execute hands the connection, database name, source and target names and condition
 * given at construction to the store's storeFunction call, then reports the boolean it returns
 * through the callback.
 */
package t3.utils.functions;

import java.util.function.BooleanSupplier;

import t3.utils.y.async.AbstractTask;
import app.utils.codec.task.Callback;
import app.utils.connman.Connection2;

class CopyFunction extends AbstractTask {
  final Connection2 connection;
  final String databaseName;
  final String sourceName;
  final String targetName;
  final BooleanSupplier condition;
  final Callback callback;
  final MongoFunctionStore store;

  CopyFunction(
      MongoFunctionStore store,
      Connection2 connection,
      String databaseName,
      String sourceName,
      String targetName,
      BooleanSupplier condition,
      Callback callback) {
    this.store = store;
    this.connection = connection;
    this.databaseName = databaseName;
    this.sourceName = sourceName;
    this.targetName = targetName;
    this.condition = condition;
    this.callback = callback;
  }

  @Override
  public void execute() {
    // Nothing here catches exceptions, so if storeFunction throws, onDone is never called.
    boolean result = store.storeFunction(connection, databaseName, sourceName, targetName, condition);
    callback.onDone(result);
  }
}

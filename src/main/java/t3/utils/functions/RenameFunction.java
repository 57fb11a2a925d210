/*
 * A task that renames a stored function by inserting its value under the new _id and then deleting
 * the old document. If the new _id already exists, the condition decides. When it is null or
 * returns true, the target's value is overwritten. Otherwise nothing changes and false is
 * reported.
 */
package t3.utils.functions;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;

import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.y.async.AbstractTask;
import app.utils.codec.task.Callback;
import app.utils.connman.Connection2;

class RenameFunction extends AbstractTask {
  final Connection2 connection;
  final String databaseName;
  final String oldName;
  final String newName;
  final BooleanSupplier condition;
  final Callback callback;
  final MongoFunctionStore store;

  RenameFunction(
      MongoFunctionStore store,
      Connection2 connection,
      String databaseName,
      String oldName,
      String newName,
      BooleanSupplier condition,
      Callback callback) {
    this.store = store;
    this.connection = connection;
    this.databaseName = databaseName;
    this.oldName = oldName;
    this.newName = newName;
    this.condition = condition;
    this.callback = callback;
  }

  @Override
  public void execute() {
    MongoCollection collection = store.getFunctionsCollection(connection, databaseName);
    // A missing source throws IllegalArgumentException before the callback runs, so onDone is not
    // called in that case.
    Document oldFn = (Document) collection.find(new Document("_id", oldName)).first();
    if (oldFn == null)
      throw new IllegalArgumentException("Function " + oldName + " not found");
    try {
      // Only _id and value are written; other fields of the old document are not carried over.
      collection.insertOne(new Document("_id", newName).append("value", oldFn.get("value")));
    } catch (MongoWriteException e) {
      // Duplicate key means a document named newName already exists, which is always so when
      // oldName equals newName.
      if (ErrorCategory.DUPLICATE_KEY.equals(e.getError().getCategory())) {
        if ((condition == null) || (condition.getAsBoolean())) {
          UpdateOptions options = new UpdateOptions().upsert(true);
          collection.updateOne(
              new Document("_id", newName),
              new Document("$set", new Document("value", oldFn.get("value"))),
              options);
        } else {
          callback.onDone(false);
          return;
        }
      } else {
        // Any other write error is logged, the old document stays in place and false is reported.
        Logger.error(e, "Write Exception occurred during rename function");
        callback.onDone(false);
        return;
      }
    }
    // With equal names the update above rewrote the same document, so deleting here would lose it;
    // deleteOne filters on the whole old document as read.
    if (!oldName.equals(newName))
      collection.deleteOne(oldFn);
    callback.onDone(true);
  }
}

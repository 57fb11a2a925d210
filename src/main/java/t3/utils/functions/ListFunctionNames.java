/*
 * A task that reads every document of the functions collection the store returns for a connection
 * and database and gathers their _id values as strings. It sends them to a listing receiver:
 * onStart first, with the current time, then onResult once with the whole list.
 */
package t3.utils.functions;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.y.async.AbstractTask;
import app.utils.codec.task.ListingReceiver;
import app.utils.connman.Connection2;

class ListFunctionNames extends AbstractTask {
  final Connection2 connection;
  final String databaseName;
  final ListingReceiver sink;
  final MongoFunctionStore store;

  ListFunctionNames(
      MongoFunctionStore store,
      Connection2 connection,
      String databaseName,
      ListingReceiver sink) {
    this.store = store;
    this.connection = connection;
    this.databaseName = databaseName;
    this.sink = sink;
  }

  @Override
  public void execute() {
    MongoCollection collection = store.getFunctionsCollection(connection, databaseName);
    // Sorting on _id ascending fixes the order of the names handed to onResult.
    Document sort = new Document("_id", 1);
    FindIterable find = collection.find().sort(sort);
    sink.onStart(new Date());
    List<String> names = new ArrayList<String>();

    for (Object val : find) {
      Document fn = (Document) val;
      Object idField = fn.get("_id");
      // Documents without an _id are logged and skipped, so the list can be shorter than the
      // collection.
      if (idField != null) names.add(idField.toString());
      else Logger.error("Document with null _id found: " + fn);
    }
    // This runs only after the loop ends, so an exception during iteration leaves the receiver
    // with onStart but no result.
    sink.onResult(names);
  }
}

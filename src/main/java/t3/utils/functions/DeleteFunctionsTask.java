/*
 * Removes every stored function whose _id appears in the given list with one deleteMany on the
 * store's functions collection, then reports the number of documents the server deleted to the
 * completion callback. The collection is looked up through the owning MongoFunctionStore on each
 * run.
 */
package t3.utils.functions;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.DeleteResult;

import java.util.List;

import org.bson.Document;

import t3.utils.y.async.AbstractTask;
import t3.utils.common.tasks.CompletionCallback;
import app.utils.connman.Connection2;

class DeleteFunctionsTask extends AbstractTask {
		final Connection2 connection;
		final String databaseName;
		final List  ids;
		final CompletionCallback callback;
		final MongoFunctionStore store;


		DeleteFunctionsTask(MongoFunctionStore store, Connection2 o,
				String dbName, List ids, CompletionCallback c) {
			this.store=store;
			this.connection = o;
			this.databaseName = dbName;
			this.ids = ids;
			this.callback = c;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void execute() {
			MongoCollection collection = store.getFunctionsCollection(connection, databaseName);
			// The $in filter matches any listed id; ids that have no document are simply not
			// counted.
			DeleteResult result = collection.deleteMany(new Document("_id", new Document("$in", ids)));
			long deletedCount = result.getDeletedCount();
			callback.onComplete(deletedCount);
		}

	}

/*
 * Looks up one stored function by its _id and passes its source text to the result callback. A
 * missing document, or one without the value field, ends the task with an IllegalStateException
 * instead of a result. The source comes from MongoFunctionStore.getFunctionSource, which unwraps
 * BSON Code values.
 */
package t3.utils.functions;

import com.mongodb.client.MongoCollection;

import org.bson.Document;

import t3.utils.y.async.AbstractTask;
import t3.utils.common.tasks.ResultCallback;
import app.utils.connman.Connection2;

class FetchFunctionTask extends AbstractTask {
		final Connection2 connection;
		final String databaseName;
		final String functionName;
		final ResultCallback callback;
		final MongoFunctionStore store;

		FetchFunctionTask(MongoFunctionStore mongoFunctionStore, Connection2 connection, String dbName,
				String functionName, ResultCallback callback) {
			this.store= mongoFunctionStore;
			this.connection = connection;
			this.databaseName = dbName;
			this.functionName = functionName;
			this.callback = callback;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void execute() {
			MongoCollection<Document> collection = store.getFunctionsCollection(connection, databaseName);
			final Document id = new Document("_id", functionName);
			// first() yields null when no document has this _id.
			Document doc =  collection.find(id).first();
			if(doc==null) {
				throw new IllegalStateException("Selected function does not exist anymore.");
			}

			if (doc.containsKey(MongoFunctionStore.VALUE_FIELD)) {
				callback.onSuccess( store.getFunctionSource(doc));
			} else {
				throw new IllegalStateException("Selected function has no \""+ MongoFunctionStore.VALUE_FIELD  +"\" field");
			}
		}

	}

/*
 * Checks whether a function with the given _id is stored in the database's functions collection
 * and reports the answer to the result callback as a Boolean, by fetching at most the first
 * matching document and testing it against null.
 */
package t3.utils.functions;

import com.mongodb.client.MongoCollection;

import org.bson.Document;

import t3.utils.y.async.AbstractTask;
import t3.utils.common.tasks.ResultCallback;
import app.utils.connman.Connection2;

class FunctionExistsTask extends AbstractTask {
		final Connection2 connection;
		final String databaseName;
		final String functionName;
		final ResultCallback callback;
		final MongoFunctionStore store;
		FunctionExistsTask(MongoFunctionStore mongoFunctionStore, Connection2 connection, String dbName,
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
			Document doc = collection.find(id).first();
			callback.onSuccess(doc != null);
		}

	}

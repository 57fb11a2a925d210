/*
 * Loads the sources of several stored functions in one query and delivers them as a map from _id
 * text to source. Documents whose source cannot be read are logged at debug level and left out,
 * and requested names with no document are just absent from the map.
 */
package t3.utils.functions;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.y.async.AbstractTask;
import t3.utils.common.tasks.ResultCallback;
import app.utils.connman.Connection2;

class FetchFunctionsTask extends AbstractTask {
		final Connection2 connection;
		final String databaseName;
		final List  names;
		final ResultCallback callback;
		final MongoFunctionStore store;

		FetchFunctionsTask(MongoFunctionStore mongoFunctionStore, Connection2 connection, String dbName,
				List functionNames, ResultCallback callback) {

			this.store = mongoFunctionStore;
			this.connection = connection;
			this.databaseName = dbName;
			this.names = functionNames;
			this.callback = callback;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void execute() {
			MongoCollection<Document> collection = store.getFunctionsCollection(connection, databaseName);

			// Matches every document whose _id is one of the requested names.
			Document nin = new Document("_id", new Document("$in",  names ));
			FindIterable<Document> docs = collection.find(nin);
			Map<String, String> codes = new HashMap<>();
			for (Document doc : docs) {
				try {
					String source = store.getFunctionSource(doc);
					codes.put(doc.get("_id").toString(), source);
				} catch (Exception e) {
					Logger.debug(e);
				}
			}
			// An empty map, whether nothing matched or every match failed to convert, is reported
			// as an exception and not passed to the callback.
			if(codes.isEmpty()) {
				throw new IllegalStateException("No functions found");
			}
			callback.onSuccess(codes);
		}

	}

/*
 * Applies a JSON edit to one document through the Mongo docs controller, then reads it back by _id
 * with the given projection. The converted copy goes into the first slot of a caller-supplied
 * array, which acts as an out parameter read after execute returns. That slot stays untouched when
 * nothing was updated.
 */
package app.utils.docsview;

import com.mongodb.client.MongoCollection;

import java.util.function.BiConsumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.capture.CaptureFlags;
import t3.utils.codec.DocumentConverter;
import t3.utils.mongo.ValueEncoder;
import app.utils.connman.Connection2;
import app.utils.document.Document2;

class JsonUpdateTask extends ReadOnlyGuardedOperation {
	
	final Connection2 connection;
	final String databaseName;
	final String collectionName;
	final Document2 oldKey;
	final Document2 newKey;
	final BiConsumer callback;
	final CaptureFlags filter;
	final Document projection;
	final Document2[] result;
	final DocsViewControllerMongo owner;

	JsonUpdateTask(DocsViewControllerMongo owner, Connection2 connection, String databaseName, String collectionName, Document2 oldKey,
			Document2 newKey, BiConsumer callback, CaptureFlags filter, Document projection, Document2[] result) {
		super(owner);
		this.owner = owner;
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.oldKey = oldKey;
		this.newKey = newKey;
		this.callback = callback;
		this.filter = filter;
		this.projection = projection;
		this.result = result;
	}

	@Override
	public void execute() {

		// progress holds the count returned by the controller; a value below 1 skips the reload
		// without an error.
		progress = owner.updateDocumentFromJson(connection, databaseName, collectionName, oldKey, newKey, callback, filter);

		if (progress < 1)
			return;

		MongoCollection collection = owner.getCollection(connection, databaseName, collectionName);

		// Read updated object
		ValueEncoder keyType = new ValueEncoder();
		// The lookup id is the encoded value of the old key.
		Object id = oldKey.encode(keyType);
		Document doc = (Document) collection.find(new Document("_id", id)).projection(projection).first();
		// A document that cannot be read back after an update throws, and result[0] is left unset.
		if (doc == null) {
			Logger.error("Failed to refresh document after JSON update");
			throw new IllegalStateException("Failed to refresh document");
		}

		Document2 updatedDoc = DocumentConverter.toStrictObject(doc);
		// The name and parent name are copied from the old key, so the refreshed document is
		// labelled like the node it replaces.
		updatedDoc.setName(oldKey.getName());
		updatedDoc.setParentName(oldKey.getParentName());

		result[0] = updatedDoc;

	}

}

package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.DeleteResult;

import org.bson.Document;

import app.utils.connman.Connection2;

/**
 * Read-only guarded deleteMany that counts deleted documents.
 */
class DeleteDocumentsTask extends ReadOnlyGuardedOperation {

	final Connection2 connection;
	final String databaseName;
	final String collectionName;
	final Document filter;
	final ItemFilter owner;

	DeleteDocumentsTask(ItemFilter owner, Connection2 connection, String databaseName, String collectionName,
			Document filter) {
		super(owner);
		this.owner = owner;
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.filter = filter;
	}

	@Override
	public void execute() {

		MongoCollection collection = owner.getCollection4(connection, databaseName, collectionName);
		DeleteResult result = collection.deleteMany(filter);

		count = result.getDeletedCount();
		// The result is stored before the zero check, so it is kept even when the delete throws.
		setResult(result);

		// Deleting nothing is reported as an error.
		if (count < 1) {
			throw new IllegalStateException("No document deleted");
		}
	}
	
}

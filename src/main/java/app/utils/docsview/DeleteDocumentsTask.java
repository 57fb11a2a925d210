/*
 * Deletes every document that matches a filter from a named collection on a connection. It runs as
 * a read-only guarded operation owned by the Mongo docs controller.
 */
package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.DeleteResult;

import org.bson.Document;

import app.utils.connman.Connection2;

class DeleteDocumentsTask extends ReadOnlyGuardedOperation {

	final Connection2 connection;
	final String databaseName;
	final String collectionName;
	final Document filter;
	final DocsViewControllerMongo owner;

	DeleteDocumentsTask(DocsViewControllerMongo owner, Connection2 connection, String databaseName, String collectionName,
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

		MongoCollection collection = owner.getCollection(connection, databaseName, collectionName);
		DeleteResult result = collection.deleteMany(filter);

		// The count and the raw result are stored before the zero check, so both stay readable
		// even when the check throws.
		progress = result.getDeletedCount();
		setDeleteResult(result);

		// A filter that matches nothing is reported as a failure rather than as an empty success.
		if (progress < 1) {
			throw new IllegalStateException("No document deleted");
		}
	}
	
}

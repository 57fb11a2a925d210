/*
 * Starts schema scans of a MongoDB collection, each on a new named thread. The buffered scan reads
 * up to bufferSize documents, newest _id first, through a PageReader and hands the page to
 * ScanResultListener. The deprecated live scan walks the collection in the chosen _id order with
 * LiveDocumentReader. Both clear the inherited active flag, and the listener or ScanDoneCallback
 * sets it again when the scan ends.
 */
package t3.utils.schemascan.mongodb;

import java.util.Collection;

import org.bson.Document;

import app.utils.NamedThread;
import t3.utils.codec.paging.PageReader;
import app.utils.connman.Connection2;
import app.utils.document.Document2;
import t3.utils.mongoquery.FindQuery;
import t3.utils.schema.ScanCallback;
import t3.utils.schema.SchemaScanListener;
import t3.utils.schema.SchemaScanner;
import t3.utils.store.SortOrder;

public class MongoSchemaScanner extends SchemaScanner {
	private Thread readerThread = null;
	private Runnable reader = null;
	
	@Override
	public void scanFields(Connection2 connection, String database, String collection, int bufferSize, boolean preserve, SchemaScanListener completion, int limit) {
		// With a null connection, nothing starts and the active flag is left unchanged.
		if (connection == null)
			return;
		
		active = false;
		
		Document sort = new Document("_id", -1);
		FindQuery query = FindQuery.forConnection(connection, database, collection).sort(sort).limit(bufferSize);
		reader = new PageReader(connection, query
				, new ScanResultListener(this, preserve, limit, database, collection, completion)
				, bufferSize);
		readerThread = new NamedThread(reader, "SchemaScannerMongoDB::readAndScanDocuments");
		readerThread.start();
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	@Deprecated
	public void scanFields(Connection2 connection, String database, String collection, boolean preserve, ScanCallback completion, Collection list, int recordsToSkip, SortOrder order) {
		active = false;
		Document2 target = new Document2();
		// LAST_ENTRIES sorts _id descending; any other order, null included, sorts ascending.
		Document sort = new Document("_id", order == SortOrder.LAST_ENTRIES ? -1 : 1);
		FindQuery query = FindQuery.forConnection(connection, database, collection).sort(sort);
		// preserve becomes the reader's isFull, and target is the document that every read is
		// merged into.
		reader = new LiveDocumentReader(this, connection, query, new ScanDoneCallback(this, completion), completion, target, preserve, list, recordsToSkip);
		readerThread = new NamedThread(reader, "SchemaScannerMongoDB::LiveReadAndScanDocuments");
		readerThread.start();
	}
}

/*
 * Reads documents one at a time from a paged MongoDB cursor on the thread that runs it. Each one
 * is converted to a strict Document2, labelled with its running number and _id, and passed to
 * handleDocument. Subclasses decide through shouldStop when to end early. The run ends by calling
 * onFinished when the cursor is exhausted or shouldStop says so, onInterrupted on interruption, or
 * onError for any other exception.
 */
package t3.utils.schemascan.mongodb;

import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.codec.DocumentConverter;
import app.utils.ValueFormatter;
import app.utils.connman.Connection2;
import app.utils.document.Document2;
import t3.utils.mongoquery.PageRequest;

abstract class DocumentReader implements Runnable {
	private final ValueFormatter idFormatter = new ValueFormatter();
	
	protected final Connection2 connection;
	protected final PageRequest cursor;
	protected ScanCallback callback;
	
	public DocumentReader(Connection2 connection, PageRequest cursor, ScanCallback callback) {
		if (cursor != null && connection != null)
			cursor.checkConnection(connection);
		this.connection = connection;
		this.cursor = cursor;
		this.callback = callback;
		this.cursor.setConnection(connection);
	}

	@Override
	public void run() {
		// The order of checks matters: interruption first, then exhaustion, then shouldStop. An
		// interrupted thread therefore reports onInterrupted even if documents remain, and only
		// exhaustion closes the cursor here.
		boolean interrupted = false;
		int count = 0;
		Logger.debug(this.getClass().getSimpleName()+" starting "+this.cursor);
		try {
			while (true) {
				if (Thread.currentThread().isInterrupted()) {
					interrupted = true;
					break;
				}
				if (!cursor.hasNext()) {
					closeCursor();
					break;
				}
				if (shouldStop()) {
					break;
				}
				
				Document doc = cursor.nextDocument();
				count++;
     			
				Document2 strict = DocumentConverter.toStrictObject(doc);
				// Labels count from 1, so the third document read is labelled "(3) {_id : ...}"
				// with its formatted id.
				strict.setLabel("("+count+") {_id : "+idFormatter.format(strict.getId())+"}");
				
				handleDocument(strict, doc);
			}
		} catch (MongoInterruptedException mie) {
			interrupted = true;
		} catch (MongoException me) {
			callback.onError();
			return;
		} catch (InterruptedException ie) {
			interrupted = true;
		} catch (Exception e) {
			Logger.error(e, "Unexpected error: "+e);
			callback.onError();
			return;
		} finally {
			Logger.debug(this.getClass().getSimpleName()+" returned from "+this.cursor);
		}
		if (interrupted)
			callback.onInterrupted();
		else
			callback.onFinished();
	}
	
	protected abstract boolean shouldStop() throws InterruptedException;
	
	/**
	 * Does nothing by default. metaDoc is the raw driver document and doc is its strict
	 * conversion.
	 */
	protected void handleDocument(Document2 doc, Document metaDoc) {}
	
	private void closeCursor() {
		if (cursor != null)
			cursor.closeCursor();
	}
}

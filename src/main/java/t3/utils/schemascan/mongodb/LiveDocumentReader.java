/*
 * Runs a schema scan that keeps merging: every document read is merged into one shared Document2
 * target, and the updated target is reported to the schema ScanCallback after each merge.
 * Documents supplied up front are merged first. After that, the reader either ends at once or runs
 * the inherited read loop. In that loop, shouldStop lets a set number of documents through without
 * asking, then waits on the callback to decide whether to continue.
 */
package t3.utils.schemascan.mongodb;

import java.util.Collection;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.codec.DocumentConverter;
import app.utils.connman.Connection2;
import app.utils.document.Document2;
import t3.utils.mongoquery.PageRequest;
import t3.utils.schema.SchemaScanner;

class LiveDocumentReader extends DocumentReader {
	final MongoSchemaScanner owner;
	final t3.utils.schema.ScanCallback completion;
	final Document2 doc;
	final boolean isFull; 
	final Collection initialDocs;
	final int initialSkip;
	int skipCount = 0;
	
	LiveDocumentReader(MongoSchemaScanner owner, Connection2 connection, PageRequest cursor, ScanCallback callback, t3.utils.schema.ScanCallback completion, Document2 doc, boolean isFull, Collection initialDocs, int initialSkip) {
		super(connection, cursor, callback);
		this.owner = owner;
		this.completion = completion;
		this.doc = doc;
		this.isFull = isFull;
		this.initialDocs = initialDocs;
		this.initialSkip = initialSkip;
	}

	@Override
	protected void handleDocument(Document2 doc, Document metaDoc) {
		if (doc == null) {
			doc = DocumentConverter.toStrictObject(metaDoc);
		}
		
		// The merge, the counter update and the report all happen under the lock on the callback's
		// result object.
		synchronized (this.completion.getResult()) {
			if (doc != null) {
				// isFull is passed negated as the merge's last argument.
				SchemaScanner.mergeInto(this.doc, doc, !isFull);
			}
			owner.scanCount++;
			this.completion.onResult(this.doc);
		}
		super.handleDocument(doc, metaDoc);
	}

	@Override
	protected boolean shouldStop() throws InterruptedException {
		// Example: with skipCount 3, the next three calls return false without waiting, and the
		// fourth waits on awaitResult.
		if (skipCount > 0) {
			skipCount--;
			return false;
		} else {
			return completion.awaitResult();
		}
	}
	
	@Override
	public void run() {
		completion.notifyStart(true);
		try {
			if (initialDocs != null && !initialDocs.isEmpty()) {
				synchronized (completion.getResult()) {
					for (Object doc : initialDocs) {
						Document2 d = (Document2) doc;
						SchemaScanner.mergeInto(this.doc, d, !isFull);
					}
					completion.onResult(this.doc);
				}
			}
			// The skip is armed only when the target already has fields after the initial merge.
			if (!this.doc.isEmpty()) {
				this.skipCount = initialSkip;
			}
			
			// If nothing is to be skipped and the scan is not done, the end is reported as not
			// aborted without reading the cursor. Otherwise the inherited loop reads, and its
			// outcome goes through the DocumentReader callback.
			if (skipCount <= 0 && !completion.isDone()) {
				completion.notifyEnd(false);
			} else {
				super.run();
			}
		} catch (Exception e) {
			Logger.error(e, "Problem with DocumentRetriever");
		}
		// Reached after both branches and after a caught exception, so it always pairs with
		// notifyStart(true).
		completion.notifyStart(false);
	}
}

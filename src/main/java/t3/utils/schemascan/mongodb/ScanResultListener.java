/*
 * Turns the page read by a buffered schema scan into one merged schema document labelled
 * "database.collection". Success, partial results and failure all take the same path; only success
 * reports the schema as complete. The owner's active flag is set again before the result is built.
 */
package t3.utils.schemascan.mongodb;

import app.utils.QueryResult;
import t3.utils.mongo.paging.PageListener;
import app.utils.document.Document2;
import t3.utils.schema.SchemaScanListener;
import t3.utils.schema.SchemaScanner;

class ScanResultListener implements PageListener {
	final MongoSchemaScanner owner;
	final boolean preserve;
	final int limit;
	final String database;
	final String collection;
	final SchemaScanListener completion;
	
	ScanResultListener(MongoSchemaScanner owner, boolean preserve, int limit, String database, String collection, SchemaScanListener completion) {
		this.owner = owner;
		this.preserve = preserve;
		this.limit = limit;
		this.database = database;
		this.collection = collection;
		this.completion = completion;
	}
	
	@Override
	public void onSuccess(QueryResult result) {
		finishScan(result, false);
	}
	
	@Override
	public void onPartial(QueryResult result) {
		finishScan(result, true);
	}
	
	@Override
	public void onFailure(QueryResult result, Throwable cause) {
		finishScan(result, true);
	}
	
	private void finishScan(QueryResult result, boolean partial) {
		owner.active = true;
		// Merges the page's documents, honouring the preserve flag and the field limit. On
		// failure, this uses the page the result carries.
		Document2 target = SchemaScanner.mergeAllLimited(result.getPage().getDocuments(), preserve, limit);
		target.setLabel(database+"."+collection);
		completion.schemaScanDone(target, partial);
	}
}

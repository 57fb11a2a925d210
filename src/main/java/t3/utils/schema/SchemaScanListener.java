package t3.utils.schema;

import app.utils.document.Document2;

/**
 * Receives the result of the listener-based scanFields overloads of SchemaScanner.
 */
public interface SchemaScanListener {

	/**
	 * Called when the schema scan job is done processing.
	 *
	 * @param fields the inferred schema scan result.
	 * @param successful whether the schema scan completed successfully.
	 */
	void schemaScanDone(Document2 fields, boolean successful);
}

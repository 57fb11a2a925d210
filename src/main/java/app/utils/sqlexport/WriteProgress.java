/*
 * Mutable row, table and error counts, the last SQL error and the elapsed time, recorded while a
 * DatabaseExporter writes.
 */
package app.utils.sqlexport;

import app.veltavio.SqlExecutionException;

class WriteProgress {
	long rowCount;
	int tableCount;
	int errorCount;
	SqlExecutionException status;
	long elapsedMillis;
	final DatabaseExporter writer;

	WriteProgress(DatabaseExporter writer) {
		this.writer = writer;
	}
}

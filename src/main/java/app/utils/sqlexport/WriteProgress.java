package app.utils.sqlexport;

import app.veltavio.SqlStatus;

/**
 * Mutable counters for one database write. The owning writer is fixed at construction.
 */
class WriteProgress {
	long rowCount;
	int tableCount;
	int errorCount;
	SqlStatus status;
	final SqlDatabaseWriter writer;

	WriteProgress(SqlDatabaseWriter writer) {
		this.writer = writer;
	}
}

package app.utils.sqlexport;

import java.util.List;

import t3.utils.docexport.collection.ExportQueryResult;
import t3.utils.sqlexport.mongomappings.SchemaMapping;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;

/**
 * One export pass: a mapping, a record session, running stats and command listeners.
 */
public interface ExportRun extends ExportQueryResult {

	SchemaMapping getMapping();

	BackoffPolicy getStats();

	SqlRecordSession getRecordSession();

	List getListeners();
}

/*
 * Extends a query result with the schema mapping, running statistics, record session and listener
 * list that an export run works with.
 */
package app.utils.sqlexport;

import java.util.List;

import t3.utils.docexport.collection.ExportQueryResult;
import utils.sqlexport.mongomappings.DatabaseSchemaMapping;
import utils.sqlexport.mongomappings.SqlRecordSession;

public interface ExportRun extends ExportQueryResult {

	DatabaseSchemaMapping getMapping();

	ExportStats getStats();

	SqlRecordSession getRecordSession();

	List getListeners();
}

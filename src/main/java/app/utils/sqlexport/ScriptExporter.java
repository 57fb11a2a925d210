/*
 * Turns an export run into SQL script text written to an ExportOutput. open must be called first:
 * it opens the output, passes the mapping to the record session and, when dropExisting is set,
 * writes drop, create-table and foreign-key statements. Each write maps one document to insert
 * statements and writes them after a comment line holding its _id, and close closes the writer and
 * then the session. With trackTypes set, byte offsets of tables, columns and each document's rows
 * are recorded for getLayout.
 */
package app.utils.sqlexport;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.veltavio.SqlCommand;
import t3.utils.codec.docexport.DocumentExportException;
import t3.utils.docexport.collection.WriteCounter;
import t3.utils.codec.docexport.collection.output.ExportOutput;
import t3.utils.codec.docexport.collection.output.SimpleExportOutput;
import app.utils.document.Document2;
import t3.utils.sqlexport.model.Column;
import t3.utils.sqlexport.model.SqlTable;
import utils.sqlexport.mongomappings.DatabaseSchemaMapping;
import utils.sqlexport.mongomappings.SqlRecordSession;
import utils.sqlexport.mongomappings.DropMode;

public class ScriptExporter implements ExportRun {

	/**
	 * The file-based constructor passes a SimpleExportOutput, no offset tracking and listener
	 * notification on open, and its appendMode argument fills the dropExisting slot.
	 */
	private final ExportOutput connection;
	private final DatabaseSchemaMapping mapping;
	private final SqlRecordSession recordSession;
	private final boolean trackTypes;
	private final boolean prepareMapping;

	private final StatementBuilder statementBuilder;
	private final boolean dropExisting;

	/**
	 * Created by openWriter in open. Its bytesWritten count supplies every recorded offset.
	 */
	private CountingLineWriter sqlWriter;
	/**
	 * Statement listeners are inserted at the front, so those added later come first.
	 */
	private List listeners;
	private Map typeStartPositions;
	private Map columnStartPositions;
	private List rowMaps;

	/**
	 * Only write updates these counters.
	 */
	private long recordCount;
	private long elapsedMillis;
	private long statementCount;
	private long byteCount;

	public ScriptExporter(String connectionConfigId, DatabaseSchemaMapping mapping,
			File root, boolean appendMode, Map mongoOptions) {
		this(new SimpleExportOutput(connectionConfigId), mapping, false, true, root, appendMode, mongoOptions);
	}

	public ScriptExporter(
			ExportOutput connection, DatabaseSchemaMapping mapping,
			boolean trackTypes, boolean prepareMapping,
			File root, boolean dropExisting, Map mongoOptions) {

		this.connection = connection;

		this.mapping = mapping;
		DatabaseSchemaMapping sqlSchema = mapping;
		this.statementBuilder = new StatementBuilder(sqlSchema);

		this.listeners = new LinkedList<>();

		this.trackTypes = trackTypes;
		this.recordSession = new SqlRecordSession("Export to Script", root, mongoOptions);

		this.recordCount = 0;
		this.elapsedMillis = 0;
		this.statementCount = 0;
		this.byteCount = 0;
		this.prepareMapping = prepareMapping;

		this.dropExisting = dropExisting;
	}

	@Override
	public DatabaseSchemaMapping getMapping() {
		return mapping;
	}

	@Override
	public ExportStats getStats() {
		return new ExportStats(recordCount,
				Duration.ofMillis(elapsedMillis),
				statementCount,
				byteCount);
	}

	@Override
	public SqlRecordSession getRecordSession() {
		return recordSession;
	}

	@Override
	public List getListeners() {
		return listeners;
	}

	/**
	 * Hands over the current maps. These are null when trackTypes is false or open has not run.
	 */
	public MappingLookup getLayout() {
		return new MappingLookup(typeStartPositions, columnStartPositions, rowMaps);
	}

	@Override
	public void open() {
		openWriter();

		if (trackTypes) {
			typeStartPositions = new HashMap<>();
			columnStartPositions = new HashMap<>();
			rowMaps = new ArrayList<>();
		}

		if (prepareMapping) {
			mapping.notifyAllListeners();
		}

		// The record session receives the mapping before any statements are built from it.
		mapping.exportTo(recordSession);

		try {
			DropMode dropType = mapping.getDropTableMethod();

			if (dropExisting) {

				// NO_DROP writes no drop statements. DROP_CASCADE asks for cascading drops, and
				// any other mode for plain drops.
				if (!dropType.equals(DropMode.NO_DROP)) {
					List<SqlStatement> dropStatements = 
							statementBuilder.buildDropStatements(dropType.equals(DropMode.DROP_CASCADE));

					for (SqlStatement statement : dropStatements) {
						sqlWriter.writeLine(statement.getStatement().toSqlString());
					}
				}

				List<SqlStatement> createTableStatements = statementBuilder.buildCreateTableStatements();

				for (SqlStatement statement : createTableStatements) {
					String stmtSql = statement.getStatement().toSqlString();
					if (trackTypes) {
						// The offset is taken before writeLine, so it marks where the statement
						// starts. Column offsets are relative to the statement, so a statement at
						// byte 500 with a column at 20 records 520.
						typeStartPositions.put(statement.getDataType(), sqlWriter.bytesWritten);
						Map columnOffsets = statement.getColumnPositions();

						for (Column column : (Set<Column>) columnOffsets.keySet()) {
							columnStartPositions.put(column,
									sqlWriter.bytesWritten + ((Integer) columnOffsets.get(column))
											.intValue());
						}
					}

					sqlWriter.writeLine(stmtSql);

					SqlCommand stmtSqlListener = statement.getListener();
					if (null != stmtSqlListener)
						listeners.add(0, stmtSqlListener);
				}

				List<SqlStatement> fkStatements = statementBuilder.buildForeignKeyStatements();

				for (SqlStatement statement : fkStatements) {
					sqlWriter.writeLine(statement.getStatement().toSqlString());

					SqlCommand stmtSqlListener = statement.getListener();
					if (null != stmtSqlListener)
						listeners.add(0, stmtSqlListener);
				}
			} else {
				// The statements are still built, only nothing is written
				statementBuilder.buildCreateTableStatements();
				statementBuilder.buildForeignKeyStatements();
			}
		} catch (IOException e) {
			throw new DocumentExportException(e);
		}
	}

	private void openWriter() {
		try {
			connection.open();
		} catch (IOException e) {
			throw new DocumentExportException(e);
		}
		sqlWriter = new CountingLineWriter(connection);
	}

	@Override
	public void write(Document2 document, WriteCounter callback) {
		try {
			// The document is mapped before anything is written, so an exception here writes
			// nothing for it.
			t3.utils.sqlexport.model.SqlStatement record = mapping.execute(recordSession, document);
			sqlWriter.writeNewline();
			sqlWriter.writeLine("-- { _id: " + document.getId() + " }");

			List<SqlStatement> insertStatements = statementBuilder.buildInsertStatements(record);
			Map rowMap = null;

			if (trackTypes) {
				rowMap = new HashMap<>();
			}

			// The timer covers only the writing loop, not the mapping step above.
			long sqlStart = System.currentTimeMillis();

			for (SqlStatement statement : insertStatements) {

				if (trackTypes) {
					SqlTable dataType = statement.getDataType();
					if (rowMap != null) {
						// Only the first insert into a table per document is kept. Inserts at
						// bytes 1000 and 1080 into one table record 1000.
						rowMap.putIfAbsent(dataType, sqlWriter.bytesWritten);
					}
				}

				String stmtSql = statement.getStatement().toSqlString();
				sqlWriter.writeLine(stmtSql);

				statementCount++;
				// Counts statement bytes in the platform default charset, leaving out newlines and
				// the _id comment lines.
				byteCount += stmtSql.getBytes().length;
			}

			elapsedMillis += (System.currentTimeMillis() - sqlStart);

			recordCount++;

			if (trackTypes) {
				// One map per document in write order, so the list index follows the record order.
				rowMaps.add(rowMap);
			}
		} catch (IOException e) {
			throw new DocumentExportException(e);
		}
	}

	/**
	 * The statements are written as each document is handled; nothing is held back.
	 */
	@Override
	public void flush(WriteCounter progress) {
	}

	@Override
	public void close() {
		try {
			// The writer is closed before the record session.
			sqlWriter.close();
			recordSession.close();
		} catch (IOException e) {
			throw new DocumentExportException(e);
		}
	}
}

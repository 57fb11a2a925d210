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
import t3.utils.codec.docexport.collection.ResultCallback;
import t3.utils.codec.docexport.collection.output.ExportOutput;
import t3.utils.codec.docexport.collection.output.SimpleExportOutput;
import app.utils.document.Document2;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlRecord;
import t3.utils.sqlexport.model.SqlSchema;
import t3.utils.sqlexport.model.SqlTable;
import t3.utils.sqlexport.mongomappings.SchemaMapping;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.sqlexport.mongomappings.TableDropMode;

/**
 * Writes a mapped export as a SQL script. Lifecycle is open, then handleDocument for each
 * document, then close.
 */
public class ScriptExporter implements ExportRun {

	private final ExportOutput connection;
	private final SchemaMapping mapping;
	private final SqlRecordSession recordSession;
	private final boolean trackTypes;
	private final boolean prepareMapping;

	private final StatementBuilder statementBuilder;
	private final boolean dropExisting;

	private ExportOptionsController sqlWriter;
	private List listeners;
	private Map typeStartPositions;
	private Map columnStartPositions;
	private List rowMaps;

	private long recordCount;
	private long elapsedMillis;
	private long statementCount;
	private long byteCount;

	public ScriptExporter(String connectionConfigId, SchemaMapping mapping,
			File root, boolean appendMode, Map mongoOptions) {
		// Convenience form: no type tracking, and the mapping is refreshed on open.
		this(new SimpleExportOutput(connectionConfigId), mapping, false, true, root, appendMode, mongoOptions);
	}

	public ScriptExporter(
			ExportOutput connection, SchemaMapping mapping,
			boolean trackTypes, boolean prepareMapping,
			File root, boolean dropExisting, Map mongoOptions) {

		this.connection = connection;

		this.mapping = mapping;
		SqlSchema sqlSchema = mapping.getSqlSchema();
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
	public SchemaMapping getMapping() {
		return mapping;
	}

	@Override
	public BackoffPolicy getStats() {
		return new BackoffPolicy(recordCount,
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
	 * The maps are null unless trackTypes is set and open has run.
	 */
	public LookupTable getLayout() {
		return new LookupTable(typeStartPositions, columnStartPositions, rowMaps);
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
			mapping.refresh();
		}

		// The session must be attached before any statements are built, because building reads the
		// mapping's tables.
		mapping.attachSession(recordSession);

		try {
			TableDropMode dropType = mapping.getDropMode();

			if (dropExisting) {

				if (!dropType.equals(TableDropMode.NO_DROP)) {
					// Drops come before creates so a rerun can replace the tables. Cascade is used
					// only when the drop mode asks for it.
					List<SqlStatement> dropStatements = 
							statementBuilder.buildDropStatements(dropType.equals(TableDropMode.DROP_CASCADE));

					for (SqlStatement statement : dropStatements) {
						sqlWriter.write(statement.getStatement().toSqlString());
					}
				}

				List<SqlStatement> createTableStatements = statementBuilder.buildCreateTableStatements();

				for (SqlStatement statement : createTableStatements) {
					String stmtSql = statement.getStatement().toSqlString();
					if (trackTypes) {
						// Records where each table's CREATE statement starts in the output, plus
						// absolute column offsets. For example, a statement at offset 100 with a
						// column at relative offset 15 gives 115. Offsets are taken before the
						// write.
						typeStartPositions.put(statement.getDataType(), sqlWriter.offset);
						Map columnOffsets = statement.getColumnPositions();

						for (SqlColumn column : (Set<SqlColumn>) columnOffsets.keySet()) {
							columnStartPositions.put(column,
									sqlWriter.offset + ((Integer) columnOffsets.get(column))
											.intValue());
						}
					}

					sqlWriter.write(stmtSql);

					SqlCommand stmtSqlListener = statement.getListener();
					if (null != stmtSqlListener)
						listeners.add(0, stmtSqlListener);
				}

				// Foreign keys are added after all tables exist.
				List<SqlStatement> fkStatements = statementBuilder.buildForeignKeyStatements();

				for (SqlStatement statement : fkStatements) {
					sqlWriter.write(statement.getStatement().toSqlString());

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
		sqlWriter = new ExportOptionsController(connection);
	}

	@Override
	public void handleDocument(Document2 document, ResultCallback callback) {
		try {
			SqlRecord record = mapping.mapDocument(recordSession, document);
			sqlWriter.beginRecord();
			sqlWriter.write("-- { _id: " + document.getId() + " }");

			List<SqlStatement> insertStatements = statementBuilder.buildInsertStatements(record);
			Map rowMap = null;

			if (trackTypes) {
				rowMap = new HashMap<>();
			}

			long sqlStart = System.currentTimeMillis();

			for (SqlStatement statement : insertStatements) {

				if (trackTypes) {
					SqlTable dataType = statement.getDataType();
					if (rowMap != null) {
						// Keeps only the first offset per table for this record.
						rowMap.putIfAbsent(dataType, sqlWriter.offset);
					}
				}

				String stmtSql = statement.getStatement().toSqlString();
				sqlWriter.write(stmtSql);

				statementCount++;
				// Uses the platform default charset, so the count can differ from the bytes
				// actually written.
				byteCount += stmtSql.getBytes().length;
			}

			// Time covers only statement building and writing, not document mapping.
			elapsedMillis += (System.currentTimeMillis() - sqlStart);

			recordCount++;

			if (trackTypes) {
				rowMaps.add(rowMap);
			}
		} catch (IOException e) {
			throw new DocumentExportException(e);
		}
	}

	@Override
	public void close() {
		try {
			sqlWriter.close();
			recordSession.close();
		} catch (IOException e) {
			throw new DocumentExportException(e);
		}
	}
}

/*
 * Starts migrations between MongoDB and SQL as tracked operations. Exports enter through
 * migrateToSql and migrateUnitsToSql, which check the license and then pick either a live database
 * target or a directory of script files. Each export path registers the job in RunningJobRegistry,
 * resolves and connects the source, creates one parent operation, then starts one child operation
 * and one MigrationTask per unit and returns an ExportContext per unit. Imports go through
 * migrateFromSql, which builds a parent operation and one import task per unit. Child handlers
 * commit or roll back each unit's PyloRegistry entry, and parent error handlers release the job
 * registration.
 */
package app.utils.sqlexport;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.licensing.check.LicenseCheck;
import app.eldanex.gui.AppWindow;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlSource;
import app.task.TaskManager;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.ThrowableMessages;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.SqlConnectionManager;
import t3.utils.connman.provider.CachedConnectionProvider;
import t3.utils.connman.provider.ProviderFactory;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationManager;
import t3.utils.operations.OperationOption;
import utils.sqlexport.mongomappings.DatabaseSchemaMapping;
import t3.utils.sqlimport.SqlImportJob;
import t3.utils.sqlimport.SqlImportOrigin;
import t3.utils.sqlimport.SqlImportUnit;
import t3.utils.sqlimport.source.SqlTableSource;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.transfer.jobs.RunningJobRegistry;
import t3.utils.docexport.PathUtils;
import t3.utils.transfer.core.TaskRunner;
import t3.utils.transfer.jobs.AlreadyRunningException;
import t3.utils.docexport.collection.ExportQueryResult;
import t3.utils.docexport.collection.CollectionWriter;
import t3.utils.pylo.export.PageRequestExport;
import t3.utils.pylo.cache.PyloRegistry;
import t3.utils.transfer.core.task.MigrationTask;
import t3.utils.swt.UiThread;

public class MigrationExporter {
	
	/**
	 * Creates the export operations; import child operations come from the app window's viewer
	 * state instead.
	 */
	private final OperationManager taskManager;
	/**
	 * Runs export tasks; imports run on the app's own task runner.
	 */
	private final TaskRunner taskRunner;
	/**
	 * Supplies the shell used for connection prompts and for the non-interactive already-running
	 * dialog.
	 */
	private final Supplier<Shell> shellSupplier;
	
	public MigrationExporter(OperationManager taskManager, TaskRunner taskRunner, Supplier<Shell> shellSupplier) {
		this.taskManager = taskManager;
		this.taskRunner = taskRunner;
		this.shellSupplier = shellSupplier;
	}
	
	public void migrateToSql(MigrationToSqlJob job, boolean interactive) {
		// Exports every enabled unit and reports each result to a UnitCompletionListener bound to
		// this exporter; the returned contexts are not kept.
		migrateUnitsToSql(job.getEnabledExportUnits(), job, new UnitCompletionListener(this), interactive);
	}

	//orchestrates whether to migrate it to a RDBMS or to SQL script during export
	public Map<ExportUnit, ExportContext> migrateUnitsToSql(List<ExportUnit> units, MigrationToSqlJob job, ActionCallback callback, boolean interactive) {
		// Both license gates return an empty map before anything is registered or connected.
		if (!AppInfo.hasFeature(AppFeature.SQL_MIGRATION)) {
			Logger.error("Migration To SQL is not available with the current license");
			return Collections.emptyMap();
		}
		if (!MigrationToSqlJob.isFormatAvailable(job.getTargetSqlFormat())) {
			Logger.error("The export target '" + job.getTargetSqlFormat().getDisplayName() + "' is not available with the current license");
			return Collections.emptyMap();
		}		
		// A server export writes into a live database; otherwise SQL scripts are written into the
		// job's target directory.
		if (job.isExportToServer()) {
			return migrateToSqlDatabase(job, units, callback, interactive);
		} else {
			return migrateToSqlDirectory(job, units, callback, interactive);
		}
	}

	
	private Map<ExportUnit, ExportContext> migrateToSqlDatabase(MigrationToSqlJob job, Collection<ExportUnit> units, ActionCallback callback, boolean interactive) {
		// When tryRegister returns false, another run of this job holds the registration.
		// Non-interactive runs are refused at once with a dialog, while interactive runs are
		// refused only after the parent operation exists, so the refusal shows up as a failed
		// operation.
		boolean alreadyRunning = RunningJobRegistry.getInstance().tryRegister( job.getId() );
		
		if (!interactive) {
			if(!alreadyRunning) {
				RunningJobRegistry.getInstance().showAlreadyRunning("migration to SQL", "One or more units of this migration to SQL are already running.", shellSupplier);
				return null;
			}
		}
		Connection3 sourceConnection = ConnectionManager2.getInstance().findById(job.getSourceConnectionId());
		if (sourceConnection == null) {
			Logger.error("Could not resolve source connection for export: " + job.getSourceConnectionId());
			return null;
		}
		// Connecting may prompt on the supplied shell. A null result is handled only after the
		// parent operation is created, so the authentication failure is reported through that
		// operation.
		Connection3 connection = ConnectionManager2.getInstance().connect(sourceConnection, shellSupplier.get(), interactive);
	
		SqlConnection sqlConnection = SqlConnectionManager.getInstance().findById(job.getTargetConnectionId());
		if (sqlConnection == null) {
			Logger.error("Could not resolve target connection for export: " + job.getTargetConnectionId());
			return null;
		}
		// License gates for individual dialects; each returns an empty map before any operation is
		// created.
		if (sqlConnection.getDialect().isOracle() && !AppInfo.hasFeature(AppFeature.ORACLE_DB)) {
			Logger.error("Export to Oracle Database is not available with the current license");
			return Collections.emptyMap();
		}
		if (sqlConnection.getDialect().isSybase() && !AppInfo.hasFeature(AppFeature.SYBASE_DB)) {
			Logger.error("Export to Sybase Database is not available with the current license");
			return Collections.emptyMap();
		}
		if (sqlConnection.getDialect().isDB2() && !AppInfo.hasFeature(AppFeature.DB2)) {
			Logger.error("Export to IBM DB2 Database is not available with the current license");
			return Collections.emptyMap();
		}

		SqlSource sqlSource = new SqlSource(sqlConnection);

		String sqlTaskName = "SQL target connection: " + sqlConnection.describe(true);
		Operation taskmgrParent = createMigrationProgress("MongoDB source connection: " + sourceConnection.describe(true), sqlTaskName, job.getId());
		if(interactive) {
			if(!alreadyRunning) {
				RunningJobRegistry.getInstance().failAlreadyRunning("migration to SQL", "One or more units of this migration to SQL are already running.", taskmgrParent);
				return null;
			}
		}
		if (connection == null) {
			Exception e = new Exception( "Authentication failed" ); 
			RunningJobRegistry.getInstance().failAlreadyRunning("migration to SQL", e.getMessage(), taskmgrParent);
			// units must be non-empty here, because findAny().get() throws on an empty collection;
			// only one arbitrary unit receives the failure.
			callback.onFailure( units.stream().findAny().get(), e); 
			return null;
		}

		// A single cached provider is shared by the readers of every unit.
		CachedConnectionProvider cachedConnectionProvider = ProviderFactory.cachedOidcProvider(connection);

    	// Telemetry records the target format, the unit count and how many units run
    	// incrementally.
    	TelemetryLogger.INSTANCE.logExecutedMigrationToSql(job.getTargetSqlFormat(), units.size(), (int) units.stream().filter(ExportUnit::isIncrementalExecutionEnabled).count());
       
		Map<ExportUnit, ExportContext> logs = new HashMap<>();
		// Holds the log names already taken in this run, so two units reading the same source
		// collection write separate logs.
		Set<String> uniqueFileNames = new HashSet<>();
		
		for (ExportUnit unit : units) {
			// Example: two units reading orders get the logs orders.log and orders_1.log.
			String defaultFileName = makeUniqueName(unit.getSourceCollection(), uniqueFileNames);
			ExportContext migrationSummary = startDbDocumentMigration( taskmgrParent, unit, cachedConnectionProvider, sqlSource, callback, defaultFileName+".log" ); 
			logs.put(unit, migrationSummary);
		}
		return logs;
	}
	
	/**
	 * Returns name unchanged if it is free; otherwise returns the first name_i, counting i from 1,
	 * that is not yet in the set, and records the result. Example: three calls with orders give
	 * orders, orders_1 and orders_2, and a later orders_1 becomes orders_1_1.
	 */
	private String makeUniqueName(String name, Set<String> uniqueFileNames) {
		String uniquifiedName = name;
		int i = 1;
		while (uniqueFileNames.contains(uniquifiedName)) {
			uniquifiedName = name + "_" + i;
			i++;
		}
		uniqueFileNames.add(uniquifiedName);
		return uniquifiedName;
	}
	
	private Map<ExportUnit, ExportContext> migrateToSqlDirectory(MigrationToSqlJob job, Collection<ExportUnit> units, ActionCallback callback, boolean interactive) {
		// The path is normalized before the empty check below, so that check tests the normalized
		// value.
		String targetDirectoryPath = PathUtils.normalize(job.getTargetDirectoryPath());
		boolean alreadyRunning = RunningJobRegistry.getInstance().tryRegister( job.getId() );
		if (!interactive) {
			if(!alreadyRunning) {
				RunningJobRegistry.getInstance().showAlreadyRunning("migration to SQL", "One or more units of this migration to SQL are already running.", shellSupplier);
				return null;
			}
		}
		Connection3 sourceConnection = ConnectionManager2.getInstance().findById(job.getSourceConnectionId());
		if (sourceConnection == null) {
			Logger.error("Could not resolve source connection for export: " + job.getSourceConnectionId());
			return null;
		}
		Connection3 connection = ConnectionManager2.getInstance().connect(sourceConnection, shellSupplier.get(), interactive);

		if (StringUtils.isEmpty(targetDirectoryPath)) {
			Logger.error("The target directory path is empty.");
			// Releases the registration only if this call obtained it, so a registration held by
			// another run is never removed.
			if (alreadyRunning) {
				RunningJobRegistry.getInstance().unregister(job.getId());
			}
			return Collections.emptyMap();
		}
		String sqlTaskName = "SQL target directory: " + targetDirectoryPath;

		Operation taskmgrParent = createMigrationProgress("MongoDB source connection: " + sourceConnection.describe(true), sqlTaskName, job.getId());
		if(interactive) {
			if(!alreadyRunning) {
				RunningJobRegistry.getInstance().failAlreadyRunning("migration to SQL", "One or more units of this migration to SQL are already running.", taskmgrParent);
				return null;
			}
		}
		if (connection == null) {
			Exception e = new Exception( "Authentication failed" ); 
			RunningJobRegistry.getInstance().failAlreadyRunning("migration to SQL", e.getMessage(), taskmgrParent);
			callback.onFailure( units.stream().findAny().get(), e); 
			return null;
		}
		
		CachedConnectionProvider cachedConnectionProvider = ProviderFactory.cachedOidcProvider(connection);

    	TelemetryLogger.INSTANCE.logExecutedMigrationToSql(job.getTargetSqlFormat(), units.size(), (int) units.stream().filter(ExportUnit::isIncrementalExecutionEnabled).count());

		Map<ExportUnit, ExportContext> logs = new HashMap<>();
		// Unlike the database path, each unit names its own output and log files inside
		// startFileMigration.
		for (ExportUnit unit : units) {
			ExportContext migrationSummary = startFileMigration( taskmgrParent, unit, cachedConnectionProvider, targetDirectoryPath, callback ); 
			logs.put(unit, migrationSummary);
		}
		return logs;
	}
	
	/**
	 * Starts one unit's export into a live database and returns its context at once. The copy runs
	 * in taskRunner under a child operation whose done and error handlers commit or roll back the
	 * unit's PyloRegistry entry.
	 */
	private ExportContext startDbDocumentMigration(Operation parentOperation, ExportUnit unit, CachedConnectionProvider connectionProvider, SqlSource sqlSource, ActionCallback callback, String logFileName) {
		File logFile = null;
		if (logFileName != null) {
			// If the log path is missing, requireNonNull throws NullPointerException before the
			// operation is started.
			logFile = Objects.requireNonNull(AppPaths.getLogFilePath(logFileName)).toFile();
		}
		PyloRegistry stateStore = PyloRegistry.getInstance();
		Operation operation = taskManager.newOperation().parent(parentOperation).onDone(createDoneHandler(unit, callback)).onError(createFailureHandler(unit, callback))
				.styledTitle(new StyledString(unit.getSourceNamespace()).append(" \u2192 ").append(unit.getEffectiveTarget())).options(OperationOption.ADD_PROGRESS_AT_END)
				.start();
		if (logFile != null) {
			operation.setLogFile(logFile.toPath());
		}
		PageRequestExport source;
		try {
			// Incremental units resume from their stored registry entry, which is null before the
			// first successful run; other units read from the start.
			if (unit.isIncrementalExecutionEnabled()) {
				source = unit.createReader(connectionProvider, stateStore.getEntry(unit.getUnitId()));
			} else {
				source = unit.createReader(connectionProvider, null);
			}
		} catch (Exception e) {
			// A reader failure fails only this child operation, and the unit maps to a null
			// context.
			operation.fail("Could not create document sources", e);
			return null;
		}
		// Each unit writes with its own copy of the schema mapping.
		DatabaseSchemaMapping mapping = copyMapping(unit.getMongoSchemaMapping());
		String databaseName = unit.getTargetDatabase();
		boolean freshStart = true;
		Map progress = new HashMap<>();
		// freshStart stays true unless an incremental unit already has a stored entry, in which
		// case progress holds that entry's SQL ids. Example: on a first incremental run the entry
		// is null, so freshStart is true and progress is an empty map.
		if (unit.isIncrementalExecutionEnabled()) {
			freshStart = stateStore.getEntry(unit.getUnitId()) == null;
			if (PyloRegistry.getInstance().getEntry(unit.getUnitId()) != null) {
				progress = PyloRegistry.getInstance().getEntry(unit.getUnitId()).getSqlIds();
			}
		}
		ExportRun writer = new DatabaseExporter(sqlSource, databaseName, mapping, logFile, freshStart, progress);
		ExportQueryResult sink = writer;
		// For incremental units the sink is the unit's callback wrapped around the writer, while
		// stats and the mapping still come from the writer itself.
		if (unit.isIncrementalExecutionEnabled()) {
			sink = unit.createCallback(writer);
		}
		MigrationTask task = new MigrationTask(source, sink);
		taskRunner.run(task, operation);
		// The drop statements are built from the writer's mapping only when the supplier is
		// called, and they are rebuilt on every call.
		return new ExportContext(writer.getRecordSession(), new ProgressSupplier(source, writer, operation), writer::getStats,
				() -> new StatementBuilder(writer.getMapping()).buildDropStatements(false).stream().map(SqlStatement::getStatement).toList());
	}
	
	/**
	 * Follows the same flow as startDbDocumentMigration but writes a SQL script. Placeholders are
	 * expanded in the file name, the source name and the directory; output goes to
	 * directory/fileName and the log to directory/fileName.log, so orders.sql logs to
	 * orders.sql.log.
	 */
	private ExportContext startFileMigration(Operation parentOperation, ExportUnit unit, CachedConnectionProvider connectionProvider, String targetDirectoryPath, ActionCallback callback) {
		String fileName = PathUtils.expandPlaceholders(unit.getTargetFileName());
		String sourceName = PathUtils.expandPlaceholders(unit.getSourceNamespace());
		String directoryPath = PathUtils.expandPlaceholders(targetDirectoryPath);
		File outputFile = new File(directoryPath, fileName);
		File logFile = new File(directoryPath, fileName + ".log");
		Operation operation = taskManager.newOperation().parent(parentOperation).onDone(createDoneHandler(unit, callback)).onError(createFailureHandler(unit, callback))
				.title(String.format("%s \u2192 %s", sourceName, fileName))
				.options(OperationOption.ADD_PROGRESS_AT_END).start();
		operation.setOutputFile(outputFile.toPath());
		operation.setLogFile(logFile.toPath());
		PageRequestExport source;
		try {
			if (unit.isIncrementalExecutionEnabled()) {
				source = unit.createReader(connectionProvider, PyloRegistry.getInstance().getEntry(unit.getUnitId()));
			} else {
				source = unit.createReader(connectionProvider, null);
			}
		} catch (Exception e) {
			operation.fail("Could not create source", e);
			return null;
		}
		DatabaseSchemaMapping mapping = copyMapping(unit.getMongoSchemaMapping());
		boolean freshStart = true;
		Map progress = new HashMap<>();
		if (unit.isIncrementalExecutionEnabled()) {
			freshStart = PyloRegistry.getInstance().getEntry(unit.getUnitId()) == null;
			if (PyloRegistry.getInstance().getEntry(unit.getUnitId()) != null) {
				progress = PyloRegistry.getInstance().getEntry(unit.getUnitId()).getSqlIds();
			}
		}
		// ScriptExporter receives the absolute output path.
		ExportRun writer = new ScriptExporter(outputFile.getAbsolutePath(), mapping, logFile, freshStart, progress);
		ExportQueryResult sink = writer;
		if (unit.isIncrementalExecutionEnabled()) {
			sink = unit.createCallback(writer);
		}
		MigrationTask task = new MigrationTask(source, sink);
		taskRunner.run(task, operation);
		return new ExportContext(writer.getRecordSession(), new ProgressSupplier(source, writer, operation), writer::getStats,
				() -> new StatementBuilder(writer.getMapping()).buildDropStatements(false).stream().map(SqlStatement::getStatement).toList());
	}
	
	/**
	 * Builds the cancelable parent operation, whose progress counts finished children; the job
	 * name in its title is looked up from TaskManager by job id.
	 */
	private Operation createMigrationProgress(String sourceDescription, String targetDescription, UUID jobId) {
		return taskManager.newOperation().title(String.format("MongoDB \u2192 SQL Migration - %s", TaskManager.getInstance().getJobName(jobId)))
				.options(OperationOption.PROGRESS_IN_TITLE, OperationOption.NO_DONE_MESSAGE_IN_DESCRIPTION,
						OperationOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN).onError((Consumer<Throwable>) e -> {
			// AlreadyRunningException skips unregistering, so a refused duplicate start leaves the
			// running job's registration in place.
			if (!(e instanceof AlreadyRunningException)) {
				RunningJobRegistry.getInstance().unregister(jobId);
			}
		}).description(sourceDescription, targetDescription).cancelable(true).start();
	}
	
	private static Consumer<Throwable> createFailureHandler(ExportUnit unit, ActionCallback callback) {
		// On a unit failure the callback, if present, is told first, and then the unit's pending
		// PyloRegistry state is undone.
		return e -> {
			if (callback != null) {
				callback.onFailure(unit, e);
			}
			PyloRegistry.getInstance().undo(unit.getUnitId());
		};
	}
	
	private static Function<String, Void> createDoneHandler(ExportUnit unit, ActionCallback callback) {
		// On success the callback, if present, receives the done message, and then the unit's
		// PyloRegistry state is pushed; the null return satisfies Function<String, Void>.
		return message -> {
			if (callback != null) {
				callback.onSuccess(unit, message);
			}
			PyloRegistry.getInstance().push(unit.getUnitId());
			return null;
		};
	}
	
	/**
	 * Returns a mapping rebuilt through fromMap5 from the original's toMap snapshot, then notifies
	 * the rebuilt mapping's listeners.
	 */
	public DatabaseSchemaMapping copyMapping(DatabaseSchemaMapping mapping) {
		DatabaseSchemaMapping copy = mapping.copy();
		Map snapshot = mapping.toMap();
		copy = DatabaseSchemaMapping.fromMap5(snapshot);
		copy.notifyAllListeners();
		return copy;
	}
	
	public void migrateFromSql(List<SqlImportUnit> units, SqlImportJob job, boolean interactive) {
		// In the import path the license check comes after registration, and the parent operation
		// is created even when connecting fails, so the failure appears in it.
		boolean alreadyRunning = RunningJobRegistry.getInstance().tryRegister( job.getId() );
		if (!interactive) {
			if(!alreadyRunning) {
				RunningJobRegistry.getInstance().showAlreadyRunning("migration from SQL", "One or more units of this migration from SQL are already running.", shellSupplier);
				return;
			}
		}
		if (!AppInfo.hasFeature(AppFeature.SQL_MIGRATION)) {
			Logger.error("SQL Migration is not available with the current license");
			return;
		}
		AppWindow app = AppWindow.getInstance();
		SqlConnection sqlConnection = SqlConnectionManager.getInstance().findById(job.getSqlConnectionId());
		if (sqlConnection.getDialect().isOracle() && !AppInfo.hasFeature(AppFeature.ORACLE_DB)) {
			Logger.error("Import from Oracle Database is not available with the current license");
			return;
		}
		if (sqlConnection.getDialect().isSybase() && !AppInfo.hasFeature(AppFeature.SYBASE_DB)) {
			Logger.error("Import from Sybase Database is not available with the current license");
			return;
		}
		if (sqlConnection.getDialect().isDB2() && !AppInfo.hasFeature(AppFeature.DB2)) {
			Logger.error("Import from IBM DB2 Database is not available with the current license");
			return;
		}
		Connection3 targetConnection = ConnectionManager2.getInstance().findById(job.getMongoConnectionId());
		// connection is null after a failed login; the target description then shows n/a.
		Connection3 connection = ConnectionManager2.getInstance().connect(targetConnection, shellSupplier.get(), interactive);
		// Runs on the UI thread, where it releases the job registration and refreshes the target
		// connection in the app; the message itself is ignored.
		Function<String, Void> doneHandler = message -> {
			UiThread.asyncExec(() -> {
				RunningJobRegistry.getInstance().unregister(job.getId());
				if (connection != null) {
					app.refreshConnection(app.getMongoDbApp().findConnection(connection.getId()));
				}
			});
			return null;
		};
		// Failures reuse the done handler with a formatted message, so both outcomes unregister
		// the job and refresh the connection.
		Consumer<Throwable> failureHandler = e -> doneHandler.apply(ThrowableMessages.format("", e));
		// AlreadyRunningException is skipped, so a refused duplicate start does not release the
		// running job's registration.
		Operation taskmgrParent = taskManager.newOperation().onDone(doneHandler).onError((Consumer<Throwable>) e -> {
			if (!(e instanceof AlreadyRunningException)) {
				failureHandler.accept(e);
			}
		}).title(String.format("SQL \u2192 MongoDB Migration - %s", TaskManager.getInstance().getJobName(job.getId())))
				.options(OperationOption.PROGRESS_IN_TITLE, OperationOption.NO_DONE_MESSAGE_IN_DESCRIPTION,
						OperationOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
				.description("Source SQL connection: " + sqlConnection.describe(true),
						"Target MongoDB connection: " + (connection == null ? "n/a" : connection.describe(true))).cancelable(true).start();
		// On authentication failure, failureHandler unregisters the job and the parent operation
		// is then failed.
		if (connection == null) {
			Exception e = new Exception( "Authentication failed" );
			failureHandler.accept(e);
			Logger.warn(e);
			RunningJobRegistry.getInstance().failAlreadyRunning("migration from SQL", e.getMessage(), taskmgrParent);
			return;
		}
		CachedConnectionProvider cachedConnectionProvider = ProviderFactory.cachedOidcProvider(connection);
		SqlSource sqlSource = new SqlSource(sqlConnection);
		// Interactive runs are checked for duplicates only after connecting, so a login prompt may
		// appear before the refusal.
		if(interactive) {
			if(!alreadyRunning) {
				RunningJobRegistry.getInstance().failAlreadyRunning("migration from SQL", "One or more units of this migration from SQL are already running.", taskmgrParent);
				return;
			}
		}
		TelemetryLogger.INSTANCE.logExecutedMigrationFromSql(sqlConnection.getDialect());
		// Each unit starts its own child operation, and this method returns without waiting for
		// them.
		for (SqlImportUnit unit : units) {
			startImportUnit(taskmgrParent, unit, sqlSource, cachedConnectionProvider);
		}
	}
	
	private void startImportUnit(Operation parentOperation, SqlImportUnit unit, SqlSource sqlSource, CachedConnectionProvider connectionProvider) {
		// Units of this origin also log a dedicated telemetry start event.
		if (unit.getOrigin() == SqlImportOrigin.HACKOLADE) {
			TelemetryLogger.INSTANCE.logHackoladeSqlMigrationStarted();
		}
		AppWindow app = AppWindow.getInstance();
		int rowLimit;
		// A restricted license passes a row limit of 1000; any other license passes -1.
		if (LicenseCheck.isRestricted()) {
			rowLimit = 1000;
		} else {
			rowLimit = -1;
		}
		MigrationTask task = createImportTask(unit, sqlSource, connectionProvider, rowLimit);
		// The child operation comes from the app window's viewer state and runs on the app's task
		// runner, not on this exporter's fields.
		Operation operation = app.getViewerState().newOperation().parent(parentOperation)
				.title(String.format("%s \u2192 %s.%s", unit.getSourceDisplayName(), unit.getDatabaseName(), unit.getCollectionName()))
				.options(OperationOption.ADD_PROGRESS_AT_END).start();
		app.getMongoDbApp().getTaskRunner().run(task, operation);
	}
	
	/**
	 * Pairs a SQL reader with a CollectionWriter in one MigrationTask without running it, so
	 * callers can build a task without starting an operation.
	 */
	public MigrationTask createImportTask(SqlImportUnit unit, SqlSource sqlSource, CachedConnectionProvider connectionProvider, int rowLimit) {
		// The final -1 is passed alongside the row limit. Its meaning is defined by
		// SqlTableSource.
		// A unit mapped in the mapping editor reads through its model (joins, nested objects, arrays).
		t3.utils.pylo.export.QueryResultSet source = unit.getModel() != null
				? new t3.utils.al.aggregate.SqlDataSource(sqlSource, unit.getModel(), new app.veltavio.RowMappingOptions(unit.getOptions()), rowLimit, t3.utils.al.aggregate.SqlDataSource.NO_LIMIT)
				: new SqlTableSource(sqlSource, unit.getSchema(), unit.getTable(), rowLimit, -1);
		// The writer targets the unit's database and collection and uses the unit's import mode.
		CollectionWriter sink = new CollectionWriter(connectionProvider, unit.getDatabaseName(), unit.getCollectionName(), unit.getImportMode());
		return new MigrationTask(source, sink);
	}
	
}

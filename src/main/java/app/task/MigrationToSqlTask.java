/*
 * Wraps a MigrationToSqlJob as a schedulable task and forwards availability, dependency,
 * confirmation, execution and description queries to that job. Persistence goes two ways. toMap
 * writes the version and the job's own map on top of the base task map. toSaveData wraps that map
 * in a DataMap beside the live source and target connections, which the DataMap constructor reads
 * back. Build instances with create or fromMap so that initialize runs after construction.
 */
package app.task;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.core.licensing.Licensing;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TaskEvents;
import t3.eldanex.gui.sqlmapping.MigrationTabView;
import app.resource.TypeDescriptor;
import t3.veltavio.connection.SqlConnection;
import app.tasks.JobRunDialogs;
import app.tasks.JobType;
import app.tasks.ScheduledTask;
import app.utils.connman.Connection3;
import app.utils.connman.SqlConnectionManager;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.pylo.cache.PyloField;
import t3.utils.pylo.cache.PyloRegistry;
import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.MigrationToSqlJob;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;

public final class MigrationToSqlTask extends TaskHandle {
    /**
     * Only maps whose "version" equals this value can be loaded, and toMap writes it
     * unconditionally.
     */
    private static final int SUPPORTED_VERSION = 1;
    private final MigrationToSqlJob migrationJob;
    private static final String TYPE_NAME = "MigrationToSqlTask";

    /**
     * Factory that runs initialize once the job is assigned; the public constructor alone skips
     * that step.
     */
    public static MigrationToSqlTask create(String name, MigrationToSqlJob migrationJob) {
        MigrationToSqlTask task = new MigrationToSqlTask(name, migrationJob);
        task.initialize();
        return task;
    }

    public MigrationToSqlTask(String name, MigrationToSqlJob migrationJob) {
        super(name);
        this.migrationJob = migrationJob;
    }

    public static MigrationToSqlTask fromMap(Map map) {
        MigrationToSqlTask task = new MigrationToSqlTask(map);
        task.initialize();
        return task;
    }

    /**
     * Reads the job only when the stored version matches; any other number is rejected with
     * IllegalArgumentException, and a missing "version" fails when the null is unboxed to int.
     */
    private MigrationToSqlTask(Map map) {
        super(map);

        int version = (Integer) map.get("version");

        if (version == SUPPORTED_VERSION) {
            migrationJob = MigrationToSqlJob.fromMap((Map) map.get("migrationToSqlJob"));
        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }

    @Override
    public ScheduledTask getType() {
        return ScheduledTask.MIGRATION_TO_SQL;
    }

    /**
     * Restores a task from the DataMap written by toSaveData: first the nested task map, then the
     * source and target connections stored under the same keys.
     */
    private MigrationToSqlTask(DataMap data, TabContext context) {
        this((Map) data.get("migrationToSqlTaskMap"));

        migrationJob.setSourceConnection((Connection3) data.get("sourceMongoConnectionInfo"));
        migrationJob.setTargetConnection((SqlConnection) data.get("targetSqlConnectionInfo"));
    }

    public MigrationToSqlJob getMigrationJob() {
        return migrationJob.copy();
    }

    /**
     * The target SQL connection must still be registered only when the job exports to a server;
     * otherwise the base check decides alone.
     */
    @Override
    public boolean isSourceAvailable() {
        final UUID targetConId = migrationJob.getTargetConnectionId();
        return super.isSourceAvailable() &&
                (!migrationJob.isExportToServer() || SqlConnectionManager.getInstance().getConnection(targetConId) != null);
    }

    /**
     * Lists the source connection id as the only dependency, or nothing when no source id is set.
     */
    @Override
    public List getDependencies() {
        if (migrationJob.getSourceConnectionId() == null) {
            return ImmutableList.of();
        } else {
            return ImmutableList.of(migrationJob.getSourceConnectionId());
        }
    }

    @Override
    public void openResultView(EditorContainer currentContainer) {
        if (hasResultView()) {
            TaskEvents.getInstance().openMigrationToSql(currentContainer, this);
        }
    }

    @Override
    public void showOptions(Shell shell) {
        if (Licensing.isEnabled()) {
            MigrationTabView.show(shell);
        }
    }

    @Override
    public boolean confirmExecution(Shell shell) {
        // Both confirmations pass the number of enabled export units to the same dialog and differ
        // only in the job type.
        return JobRunDialogs.confirm(shell, migrationJob.getEnabledExportUnits().size(), JobType.JOB_EXECUTION);
    }

    @Override
    public boolean confirmScheduling(Shell shell) {
        return JobRunDialogs.confirm(shell, migrationJob.getEnabledExportUnits().size(), JobType.JOB_SCHEDULING);
    }

    @Override
    public void execute(boolean isScheduled) {
        // Does nothing when the task is not executable; failures from the export run are logged,
        // not rethrown.
        if (!isExecutable()) {
            return;
        }
        try {
            AppWindow.getInstance().runExport(migrationJob, isScheduled);
        } catch (Exception ex) {
            Logger.error(ex, "Error when executing migration from SQL");
        }
    }

    @Override
    public boolean hasRunnableSubtask() {
        // True only if incremental options are shown and at least one export unit has incremental
        // execution enabled.
        if (migrationJob.isShowIncrementalExecutionOptions()) {
            for (ExportUnit export : migrationJob.getExportUnits()) {
                if (export.isIncrementalExecutionEnabled()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean allSubtasksValid() {
        if (migrationJob.isShowIncrementalExecutionOptions()) {
            for (ExportUnit export : migrationJob.getExportUnits()) {
                // Units without a registry entry are skipped, and one entry that is not encrypted
                // makes the result false; with incremental options hidden the result is true.
                PyloField pylo = PyloRegistry.getInstance().getEntry(export.getUnitId());
                if (pylo == null) {
                    continue;
                }
                if (!pylo.isEncrypted()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();

        map.put("version", SUPPORTED_VERSION);
        map.put("migrationToSqlJob", migrationJob.toMap());

        return map;
    }

    /**
     * Casts the base class parent, so a parent of another type causes ClassCastException.
     */
    public MigrationToSqlTask asMigrationTask() {
        return (MigrationToSqlTask) super.getParent();
    }

    @Override
    public TaskHandle copy() {
        // The copy is a new task built from a duplicated job under the same name.
        return create(this.getName(), migrationJob.duplicate());
    }

    @Override
    public String describe() {
        return migrationJob.getSummary();
    }

    public static String getSubordinateStateKey() {
        return "migrationToSqlTask";
    }

    /**
     * Connections are stored beside the task map rather than inside it, and only when they are
     * set.
     */
    public DataMap toSaveData() {
        DataMap map = new DataMap();
        map.put("migrationToSqlTaskMap", this.toMap());

        if (migrationJob.getSourceConnection() != null) {
            map.put("sourceMongoConnectionInfo", migrationJob.getSourceConnection());
        }

        if (migrationJob.getTargetConnection() != null) {
            map.put("targetSqlConnectionInfo", migrationJob.getTargetConnection());
        }

        return map;
    }

    @Override
    public TaskHandle getParent() {
        return this.asMigrationTask();
    }

    /**
     * The serializer is the DataMap from toSaveData.
     */
    @Override
    public AbstractQueryBuilder createSerializer() {
        return this.toSaveData();
    }

    @Override
    public TypeDescriptor getTypeInfo() {
        return getType();
    }
}

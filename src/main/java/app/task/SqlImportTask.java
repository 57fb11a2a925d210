package app.task;

import java.util.Map;

import app.tasks.ScheduledTask;
import t3.utils.export.TransferJob;
import t3.utils.state.AbstractQueryBuilder;

/**
 * A saved SQL file import into MongoDB: its import job, run by the application's import runner.
 */
public final class SqlImportTask extends ImportJobTask {

    /**
     * The type name of the saved tab state. The task map goes under "taskMap".
     */
    private static final String TYPE = "SqlImportTask";

    public SqlImportTask(String name, TransferJob importJob) {
        super(name, importJob);
    }

    public SqlImportTask(Map map) {
        super(map);
    }

    @Override
    public ScheduledTask getType() {
        return ScheduledTask.SQL_IMPORT;
    }

    @Override
    public TaskHandle copy() {
        // The copy gets its own job copy and a new ID, with no folder and no schedule.
        return new SqlImportTask(getName(), importJob.copy());
    }

    @Override
    public AbstractQueryBuilder createSerializer() {
        return createSerializer(TYPE);
    }
}

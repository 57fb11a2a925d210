package app.task;

import java.util.Map;

import app.tasks.ScheduledTask;
import t3.utils.export.TransferJob;
import t3.utils.state.AbstractQueryBuilder;

/**
 * A saved JSON import into MongoDB: its import job, run by the application's import runner.
 */
public final class JsonImportTask extends ImportJobTask {

    /**
     * The type name of the saved tab state. The task map goes under "taskMap".
     */
    private static final String TYPE = "JsonImportTask";

    public JsonImportTask(String name, TransferJob importJob) {
        super(name, importJob);
    }

    public JsonImportTask(Map map) {
        super(map);
    }

    @Override
    public ScheduledTask getType() {
        return ScheduledTask.JSON_IMPORT;
    }

    @Override
    public TaskHandle copy() {
        // The copy gets its own job copy and a new ID, with no folder and no schedule.
        return new JsonImportTask(getName(), importJob.copy());
    }

    @Override
    public AbstractQueryBuilder createSerializer() {
        return createSerializer(TYPE);
    }
}

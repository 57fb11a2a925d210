package app.task;

import java.util.Map;

import app.tasks.ScheduledTask;
import t3.utils.export.TransferJob;
import t3.utils.state.AbstractQueryBuilder;

/**
 * A saved CSV import into MongoDB: its import job, run by the application's import runner.
 */
public final class CsvImportTask extends ImportJobTask {

    /**
     * The type name the saved tab state carries.
     */
    private static final String TYPE = "CsvImportTask";

    public CsvImportTask(String name, TransferJob importJob) {
        super(name, importJob);
    }

    public CsvImportTask(Map map) {
        // Reads the saved form through ImportJobTask.
        super(map);
    }

    @Override
    public ScheduledTask getType() {
        return ScheduledTask.CSV_IMPORT;
    }

    public TransferJob getCsvImportJob() {
        return importJob;
    }

    @Override
    public TaskHandle copy() {
        // The copy keeps the name and gets its job from importJob.copy().
        return new CsvImportTask(getName(), importJob.copy());
    }

    @Override
    public AbstractQueryBuilder createSerializer() {
        return createSerializer(TYPE);
    }
}

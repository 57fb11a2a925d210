package app.task;

import java.util.Map;

import app.tasks.ScheduledTask;
import t3.utils.export.TransferJob;
import t3.utils.state.AbstractQueryBuilder;

/**
 * A saved import of collections into another MongoDB collection: its import job, run by the
 * application's import runner. Its tab state is a {@link CollectionImportTask}.
 */
public final class MongoCollectionImportTask extends ImportJobTask {

    public MongoCollectionImportTask(String name, TransferJob importJob) {
        super(name, importJob);
    }

    public MongoCollectionImportTask(Map map) {
        super(map);
    }

    @Override
    public ScheduledTask getType() {
        return ScheduledTask.COLLECTION_IMPORT;
    }

    @Override
    public TaskHandle copy() {
        return new MongoCollectionImportTask(getName(), importJob.copy());
    }

    @Override
    public AbstractQueryBuilder createSerializer() {
        CollectionImportTask state = new CollectionImportTask(this);
        state.put("taskMap", toMap());
        return state;
    }
}

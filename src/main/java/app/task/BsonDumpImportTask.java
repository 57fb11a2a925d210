package app.task;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.utils.export.TransferJob;
import t3.utils.export.unit.TransferUnit;

/**
 * Base of the tasks that import BSON dumps: they hold an import job whose units all write to the
 * target connection of the first unit.
 */
public abstract class BsonDumpImportTask extends TaskHandle {

    protected TransferJob importJob;

    protected BsonDumpImportTask(String name, TransferJob importJob) {
        super(name);
        this.importJob = importJob;
    }

    /**
     * Starts with an empty job, which the subclasses replace by the one read from the map.
     */
    protected BsonDumpImportTask(Map map) {
        super(map);
        this.importJob = new TransferJob(Collections.emptyList());
    }

    /**
     * @return The job's BSON import units
     */
    public abstract List getBsonUnits();

    /**
     * @return The connection the import writes to, {@code null} while the job has no unit
     */
    public UUID getConnectionId() {
        if (importJob == null || importJob.getUnits().isEmpty()) {
            return null;
        }
        TransferUnit unit = (TransferUnit) importJob.getUnits().get(0);
        return unit.getTarget() == null ? null : unit.getTarget().getConnectionId();
    }

    @Override
    public List getSourceIds() {
        UUID id = getConnectionId();
        return id == null ? Collections.emptyList() : List.of(id);
    }
}

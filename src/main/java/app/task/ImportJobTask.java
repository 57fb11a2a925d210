package app.task;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.eldanex.gui.AppWindow;
import t3.utils.export.TransferJob;
import t3.utils.export.unit.TransferUnit;
import t3.utils.state.AbstractQueryBuilder;

/**
 * Base of the tasks that import files or collections into MongoDB (JSON, CSV, SQL, collection
 * import): an import job whose units write to the target of the first unit, run by the
 * application's import runner like the BSON imports.
 */
public abstract class ImportJobTask extends TaskHandle {

    /**
     * Saved under "version" with every import task's map.
     */
    private static final int VERSION = 1;

    protected TransferJob importJob;

    protected ImportJobTask(String name, TransferJob importJob) {
        super(name);
        this.importJob = importJob;
    }

    /**
     * Reads what {@link #toMap()} wrote.
     */
    protected ImportJobTask(Map map) {
        super(map);
        // The map's "importJob" entry must hold the job as toMap wrote it.
        this.importJob = new TransferJob((Map) map.get("importJob"));
    }

    public TransferJob getImportJob() {
        return importJob;
    }

    /**
     * @return The connection the import writes to, {@code null} while the job has no unit
     */
    public UUID getConnectionId() {
        // With no unit there is no target, so getSourceIds is empty. isReady is false anyway.
        if (importJob.getUnits().isEmpty()) {
            return null;
        }
        // Only the first unit's target names the connection, because all units write where the
        // first one does.
        TransferUnit unit = (TransferUnit) importJob.getUnits().get(0);
        return unit.getTarget() == null ? null : unit.getTarget().getConnectionId();
    }

    @Override
    public List getSourceIds() {
        UUID id = getConnectionId();
        // List.of rejects null, so a unit without target gives an empty list instead.
        return id == null ? Collections.emptyList() : List.of(id);
    }

    @Override
    public boolean isReady() {
        return !importJob.getUnits().isEmpty();
    }

    @Override
    public void execute(boolean appendResults) {
        if (isExecutable()) {
            // The task is marked executed only if this call returns. A throw leaves hasResultView
            // unchanged.
            AppWindow.getInstance().runWorkbookExport(importJob, appendResults);
            markExecuted();
        }
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder(getDescription());
        int i = 0;
        for (TransferUnit unit : (List<TransferUnit>) importJob.getUnits()) {
            // Units are numbered from 1, each after a blank line.
            sb.append(String.format("%n%nUnit %d:%n", ++i)).append(unit.describe());
        }
        return sb.toString();
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("version", VERSION);
        map.put("importJob", importJob.toMap());
        return map;
    }

    /**
     * @return The saved state of the task's tab under the given type, holding the task's map
     */
    protected AbstractQueryBuilder createSerializer(String type) {
        // An anonymous state, so each import kind only passes its type name and shares the
        // "taskMap" key.
        AbstractQueryBuilder state = new AbstractQueryBuilder() {
            @Override
            public String getType() {
                return type;
            }
        };
        state.put("taskMap", toMap());
        return state;
    }
}

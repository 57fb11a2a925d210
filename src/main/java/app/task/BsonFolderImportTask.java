/*
 * Defines a scheduled task that restores a folder of mongodump BSON files through a transfer job
 * that may hold several BSON import units, and records the source folder beside the job. Tasks are
 * created from a connection id or read back from a saved map in layout 1 or 2. toMap always writes
 * layout 2 with the folder and the whole job. The confirmation dialogs receive the job's unit
 * count, and readiness and description look at the first BSON unit.
 */
package app.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TaskEvents;
import app.resource.TypeDescriptor;
import app.tasks.JobRunDialogs;
import app.tasks.JobType;
import app.tasks.ScheduledTask;
import t3.utils.event.handler.TaskEventHandler;
import t3.utils.export.TransferJob;
import t3.utils.export.unit.BsonImportUnit;
import t3.utils.export.unit.DestinationConfiguration;
import t3.utils.export.unit.TransferUnit;
import t3.utils.state.AbstractQueryBuilder;

/** BSON Import from Folder */
public final class BsonFolderImportTask extends BsonDumpImportTask {

    private static final int VERSION = 2;
    private static final String TYPE = "BSONFolderImportTask";

    /** Folder containing BSON dumps */
    private String sourceFolder = "";

    public BsonFolderImportTask(String name, TransferJob importJob) {
        super(name, importJob);
    }

    /**
     * The single unit gets a target that carries only the connection id, with the database,
     * collection and insertion mode left null.
     */
    public BsonFolderImportTask(String name, UUID connectionId) {
        this(name, new TransferJob(Collections.emptyList()));
        BsonImportUnit bsonImportUnit = new BsonImportUnit();
        bsonImportUnit.setTarget(new DestinationConfiguration(connectionId, null, null, null));
        importJob = new TransferJob(Collections.singletonList(bsonImportUnit));
    }

    @SuppressWarnings("unchecked")
    protected BsonFolderImportTask(Map objectAsMap) {
        super(objectAsMap);
        int version = (int) objectAsMap.get("version");
        // Layout 1 kept a list of unit maps plus a separate connection id; each unit is rebuilt
        // and given a target holding only that id.
        if (version == 1) {
            String connectionId = (String) objectAsMap.get("connectionUUID");
            sourceFolder = (String) objectAsMap.get("sourceFolder");
            final List<Map> importUnits = (List<Map>) objectAsMap.get("importUnits");
            List<TransferUnit> bsonImportUnits = new ArrayList<>();
            for (Map importUnit : importUnits) {
                BsonImportUnit bsonImportUnit = (BsonImportUnit) TransferUnit.fromMap("BSONImportUnit", importUnit);
                bsonImportUnit.setTarget(new DestinationConfiguration(UUID.fromString(connectionId), null, null, null));
                bsonImportUnits.add(bsonImportUnit);
            }
            setImportJob(new TransferJob(bsonImportUnits));
        } else if (version == 2) {
            sourceFolder = (String) objectAsMap.get("sourceFolder");
            setImportJob(new TransferJob((Map) objectAsMap.get("importJob")));
        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }

    @Override
    public ScheduledTask getType() {
        return ScheduledTask.BSON_FOLDER_IMPORT;
    }

    @Override
    public void accept(TaskEventHandler v) {
        TaskEvents.getInstance().submitFolderImport(v, this);
    }

    @Override
    public boolean confirmExecution(Shell window) {
        // Passes the real unit count, so the dialog reflects how many units will run.
        return JobRunDialogs.confirmImportUnits(window, importJob.getUnits().size(), JobType.JOB_EXECUTION);
    }

    @Override
    public boolean confirmScheduling(Shell window) {
        return JobRunDialogs.confirmImportUnits(window, importJob.getUnits().size(), JobType.JOB_SCHEDULING);
    }

    @Override
    public void execute(boolean appendResults) {
        if (isExecutable()) {
            AppWindow.getInstance().runWorkbookExport(importJob, appendResults);
        }
    }

    @Override
    public String describe() {
        // Uses the first BSON unit, so the call fails if the job holds none.
        return "Import from BSON mongodump folder\n\n" + ((BsonImportUnit) getBsonUnits().get(0)).describe();
    }

    public TransferJob getImportJob() {
        return importJob;
    }

    public void setImportJob(TransferJob v) {
        importJob = v;
    }

    @Override
    public List getBsonUnits() {
        List<BsonImportUnit> units = new ArrayList<>();
        for (TransferUnit unit : (List<TransferUnit>) importJob.getUnits()) {
            if (unit instanceof BsonImportUnit) {
                units.add((BsonImportUnit) unit);
            }
        }
        return units;
    }

    @Override
    public String getDescription() {
        return "Import mongodump folder";
    }

    @Override
    public Map toMap() {
        Map objectAsMap = super.toMap();
        objectAsMap.put("version", VERSION);
        // The connection id is written only when present, matching how layout 1 readers expect it
        // as a string.
        if (getConnectionId() != null) {
            objectAsMap.put("connectionUUID", getConnectionId().toString());
        }
        objectAsMap.put("sourceFolder", sourceFolder);
        objectAsMap.put("importJob", importJob.toMap());
        return objectAsMap;
    }

    public BsonFolderImportTask getParent2() {
        return (BsonFolderImportTask) super.getParent();
    }

    @Override
    public TaskHandle copy() {
        BsonFolderImportTask copy = new BsonFolderImportTask(getName(), importJob.copy());
        // The copy keeps the source folder, which the name-and-job constructor alone would leave
        // as "".
        copy.sourceFolder = new String(sourceFolder);
        return copy;
    }

    /**
     * Only the first BSON unit decides readiness; any later units are not checked. An empty job is
     * not ready.
     */
    @Override
    public boolean isReady() {
        if (importJob.getUnits().isEmpty()) {
            return false;
        }
        for (TransferUnit unit : (List<TransferUnit>) importJob.getUnits()) {
            if (unit instanceof BsonImportUnit) {
                return ((BsonImportUnit) unit).getArguments().isValid();
            }
        }
        return false;
    }

    public String getSourceFolder() {
        return sourceFolder;
    }

    public void setSourceFolder(String sourceFolder) {
        this.sourceFolder = sourceFolder;
    }

    @Override
    public AbstractQueryBuilder createSerializer() {
        // The serializer for this task comes from a DocumentException built around it.
        return new DocumentException(this);
    }

    @Override
    public TaskHandle getParent() {
        return getParent2();
    }

    @Override
    public TypeDescriptor getTypeInfo() {
        return getType();
    }

}

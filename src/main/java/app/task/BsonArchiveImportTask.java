/*
 * Defines a scheduled task that restores a mongodump archive through a transfer job that holds one
 * BSON import unit. A task is built in one of two ways: from a connection plus optional database
 * and collection names, which become both the unit's target and its --db/--collection arguments,
 * or from a saved map whose version 1 or version 2 layout is rebuilt into the same job shape.
 * toMap always writes the version 2 layout, so a saved and reloaded task goes through the version
 * 2 branch. describe and the name getters read the first unit, so they need the job to hold at
 * least one.
 */
package app.task;

import com.google.common.base.Strings;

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
import app.utils.ServiceType;
import app.utils.TextUtils;
import app.utils.connman.Connection2;
import t3.utils.event.handler.TaskEventHandler;
import t3.utils.export.InsertionMode;
import t3.utils.export.TransferJob;
import t3.utils.export.unit.BsonImportUnit;
import t3.utils.export.unit.DestinationConfiguration;
import t3.utils.export.unit.TransferUnit;
import t3.utils.state.AbstractQueryBuilder;

/** Restore from BSON mongodump archive */
public final class BsonArchiveImportTask extends BsonDumpImportTask {

    /**
     * Layout number written by toMap; the map constructor accepts 1 and 2 and rejects any other
     * value.
     */
    private static final int VERSION = 2;

    private static final String TYPE = "BSONArchiveImportTask";

    public BsonArchiveImportTask(String name, TransferJob importJob) {
        super(name, importJob);
    }

    /**
     * Starts from an empty placeholder job through the other constructor, then replaces it at the
     * end with a single-unit job. A null connection gives a target with a null connection id.
     */
    public BsonArchiveImportTask(String name, Connection2 connection, String database, String collection) {
        this(name, new TransferJob(Collections.emptyList()));
        UUID connectionId = connection == null ? null : connection.getId();
        BsonImportUnit bsonImportUnit = new BsonImportUnit();
        // The target is built before the names are normalised, so a null database or collection
        // stays null in the target.
        DestinationConfiguration target = new DestinationConfiguration(connectionId, database, collection,
            InsertionMode.ALWAYS_INSERT_WITH_NEW_ID);
        bsonImportUnit.setTarget(target);
        // Each argument is added only when its name is non-empty after null is mapped to "". For
        // example, database "sales" with a null collection adds only --db sales.
        database = Strings.nullToEmpty(database);
        if (!database.isEmpty()) {
            bsonImportUnit.getArguments().add(new ServiceType("--db", database));
        }
        collection = Strings.nullToEmpty(collection);
        if (!collection.isEmpty()) {
            bsonImportUnit.getArguments().add(new ServiceType("--collection", collection));
        }
        importJob = new TransferJob(Collections.singletonList(bsonImportUnit));
    }

    /**
     * Version 1 stored the connection, one unit and the target names as separate top-level
     * entries, and these are rebuilt into a one-unit job here. Version 2 stores the whole job map.
     */
    protected BsonArchiveImportTask(Map objectAsMap) {
        super(objectAsMap);
        int version = (int) objectAsMap.get("version");
        if (version == 1) {
            String connectionId = (String) objectAsMap.get("connectionUUID");
            Map unit = (Map) objectAsMap.get("importUnit");
            // With no importUnit entry, the job stays as the superclass constructor left it.
            if (unit != null) {
                TransferUnit bsonImportUnit = TransferUnit.fromMap("BSONImportUnit", unit);
                DestinationConfiguration target = new DestinationConfiguration(UUID.fromString(connectionId),
                    TextUtils.asString(objectAsMap.get("targetDatabase")),
                    TextUtils.asString(objectAsMap.get("targetCollection")),
                    InsertionMode.ALWAYS_INSERT_WITH_NEW_ID);
                bsonImportUnit.setTarget(target);
                setImportJob(new TransferJob(Collections.singletonList(bsonImportUnit)));
            }
        } else if (version == 2) {
            setImportJob(new TransferJob((Map) objectAsMap.get("importJob")));
        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }

    @Override
    public ScheduledTask getType() {
        return ScheduledTask.BSON_ARCHIVE_IMPORT;
    }

    @Override
    public void accept(TaskEventHandler v) {
        TaskEvents.getInstance().submitArchiveImport(v, this);
    }

    @Override
    public boolean confirmExecution(Shell window) {
        // The count is fixed at 1 because an archive import is shown as one unit.
        return JobRunDialogs.confirmImportUnits(window, 1, JobType.JOB_EXECUTION);
    }

    @Override
    public boolean confirmScheduling(Shell window) {
        return JobRunDialogs.confirmImportUnits(window, 1, JobType.JOB_SCHEDULING);
    }

    @Override
    public void execute(boolean appendResults) {
        // When the task is not executable, nothing runs and no message is shown.
        if (isExecutable()) {
            AppWindow.getInstance().runWorkbookExport(importJob, appendResults);
        }
    }

    @Override
    public String describe() {
        // Uses the first BSON unit, so the call fails with an index error if the job holds none.
        return "Import from BSON mongodump archive\n\n" + ((BsonImportUnit) getBsonUnits().get(0)).describe();
    }

    public void setImportJob(TransferJob v) {
        importJob = v;
    }

    public TransferJob getImportJob() {
        return importJob;
    }

    public String getDatabaseName() {
        // Reads the target of the job's first unit whatever its kind, and fails if the job is
        // empty.
        TransferUnit bsonUnit = (TransferUnit) importJob.getUnits().get(0);
        return bsonUnit.getTarget().getDatabase();
    }

    public String getCollectionName() {
        TransferUnit bsonUnit = (TransferUnit) importJob.getUnits().get(0);
        return bsonUnit.getTarget().getCollection();
    }

    public BsonArchiveImportTask getParent2() {
        // Narrows the inherited parent to this type; the cast fails if the parent is another task
        // kind.
        return (BsonArchiveImportTask) super.getParent();
    }

    @Override
    public TaskHandle getParent() {
        return getParent2();
    }

    @Override
    public TaskHandle copy() {
        // Only the name and a copy of the job carry over.
        return new BsonArchiveImportTask(getName(), importJob.copy());
    }

    @Override
    public boolean isReady() {
        // Ready as soon as any BSON unit has valid arguments; an empty job or one without such a
        // unit is not ready.
        for (TransferUnit unit : (List<TransferUnit>) importJob.getUnits()) {
            if (unit instanceof BsonImportUnit && ((BsonImportUnit) unit).getArguments().isValid()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return "Import mongodump archive";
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
    public Map toMap() {
        // Superclass entries come first, then this class adds its own keys on top. connectionUUID
        // is written only when an id exists.
        Map objectAsMap = super.toMap();
        objectAsMap.put("version", VERSION);
        if (getConnectionId() != null) {
            objectAsMap.put("connectionUUID", getConnectionId().toString());
        }
        objectAsMap.put("importJob", importJob.toMap());
        return objectAsMap;
    }

    @Override
    public AbstractQueryBuilder createSerializer() {
        return new BsonArchiveImportTaskType(this);
    }

    @Override
    public TypeDescriptor getTypeInfo() {
        return getType();
    }

}

package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * A data masking job: its id, the connections it reads from and writes to, and its units.
 */
public class DataMaskingJob {

    private final UUID taskId;
    private UUID sourceConnectionId;
    private UUID targetConnectionId;
    private final List<DataMaskUnit> units = new ArrayList<>();

    public DataMaskingJob() {
        this(UUID.randomUUID());
    }

    public DataMaskingJob(UUID taskId) {
        this.taskId = taskId;
    }

    public UUID getTaskId() {
        return taskId;
    }

    /** The name of the task this job belongs to; "" when the task is not saved. */
    public String getName() {
        return app.task.TaskManager.getInstance().getJobName(taskId);
    }

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public void setSourceConnectionId(UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
    }

    public UUID getTargetConnectionId() {
        return targetConnectionId;
    }

    public void setTargetConnectionId(UUID targetConnectionId) {
        this.targetConnectionId = targetConnectionId;
    }

    /**
     * @return The connection the job reads from, or null if none is chosen yet
     */
    public UUID getSourceId() {
        return sourceConnectionId;
    }

    public List<DataMaskUnit> getUnits() {
        return units;
    }

    public DataMaskUnit addUnit(String database, String collection) {
        DataMaskUnit unit = DataMaskUnit.create(this, database, collection);
        units.add(unit);
        return unit;
    }

    /**
     * The job is its own masking configuration.
     */
    public DataMaskingJob getMaskingConfig() {
        return this;
    }

    /**
     * @return e.g. "2 units: db.people -> db.people_masked, ..."
     */
    public String describe() {
        return units.size() + (units.size() == 1 ? " unit" : " units") + (units.isEmpty() ? "" : ": " + units.stream()
                .map(u -> u.getSource().getDatabase() + "." + u.getSource().getCollection() + " -> "
                        + u.getTarget().getDatabase() + "." + u.getTarget().getCollection())
                .collect(Collectors.joining(", ")));
    }

    public Map toMap() {
        Map map = new LinkedHashMap();
        map.put("id", taskId);
        map.put("sourceConnectionId", sourceConnectionId);
        map.put("targetConnectionId", targetConnectionId);
        List unitMaps = new ArrayList();
        for (DataMaskUnit unit : units) {
            unitMaps.add(unit.toMap());
        }
        map.put("units", unitMaps);
        return map;
    }

    public static DataMaskingJob fromMap(Map map) {
        DataMaskingJob job = new DataMaskingJob(toUuid(map.get("id")));
        job.sourceConnectionId = toUuid(map.get("sourceConnectionId"));
        job.targetConnectionId = toUuid(map.get("targetConnectionId"));
        List unitMaps = (List) map.get("units");
        if (unitMaps != null) {
            for (Object unitMap : unitMaps) {
                job.units.add(DataMaskUnit.restore(job, (Map) unitMap));
            }
        }
        return job;
    }

    /**
     * @return An equal job with the same id, sharing no mutable state with this one
     */
    public DataMaskingJob copy() {
        return fromMap(toMap());
    }

    /**
     * @return An equal job under a new id
     */
    public DataMaskingJob deepCopy() {
        Map map = toMap();
        map.put("id", UUID.randomUUID());
        return fromMap(map);
    }

    private static UUID toUuid(Object value) {
        if (value == null) {
            return null;
        }
        return value instanceof UUID ? (UUID) value : UUID.fromString(value.toString());
    }
}

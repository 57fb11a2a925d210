package t3.utils.export.unit;

import java.util.HashMap;
import java.util.Map;

/**
 * One unit of a transfer job: a source read by the unit and the target it writes to. Units are
 * saved as maps tagged with their type.
 */
public abstract class TransferUnit {

    private DestinationConfiguration target;

    public DestinationConfiguration getTarget() {
        return target;
    }

    public void setTarget(DestinationConfiguration target) {
        this.target = target;
    }

    /**
     * @return The type name under which {@link #fromMap(String, Map)} recreates this unit
     */
    public abstract String getType();

    public abstract String describe();

    /**
     * @return The file or folder the unit reads, {@code null} when it reads none
     */
    public String getSourcePath() {
        return null;
    }

    /**
     * Saves the type and the target; subclasses add their own entries.
     */
    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", getType());
        if (target != null) {
            map.put("target", target.toMap());
        }
        return map;
    }

    /**
     * Reads the target; subclasses read their own entries.
     */
    protected void readMap(Map map) {
        Map targetMap = (Map) map.get("target");
        target = targetMap == null ? null : DestinationConfiguration.fromMap(targetMap);
    }

    /**
     * A null type falls back to the map's "type" entry. "BSONImportUnit" and
     * "DocumentImportUnit" are known, and anything else throws.
     */
    public static TransferUnit fromMap(String type, Map map) {
        if (type == null) {
            type = (String) map.get("type");
            if (type == null) {
                throw new IllegalStateException("Transfer unit without a type");
            }
        }
        if (BsonImportUnit.TYPE.equals(type)) {
            BsonImportUnit unit = new BsonImportUnit();
            unit.readMap(map);
            return unit;
        }
        if (DocumentImportUnit.TYPE.equals(type)) {
            DocumentImportUnit unit = new DocumentImportUnit(DocumentImportUnit.Kind.valueOf((String) map.get("kind")));
            unit.readMap(map);
            return unit;
        }
        throw new IllegalStateException(type);
    }

    /**
     * The copy is made by a round trip through the map.
     */
    public TransferUnit copy() {
        return fromMap(null, toMap());
    }
}

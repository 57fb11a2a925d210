package t3.utils.export.unit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import t3.utils.export.InsertionMode;

/**
 * Where a transfer unit writes: the target connection, database and collection, and how documents
 * are inserted. Any part may be unset (null), leaving it to the source to decide.
 */
public class DestinationConfiguration {

    private final UUID connectionId;
    private final String database;
    private final String collection;
    private final InsertionMode insertionMode;

    public DestinationConfiguration(UUID connectionId, String database, String collection, InsertionMode insertionMode) {
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
        this.insertionMode = insertionMode;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    /**
     * @return The target as a map; unset parts are left out
     */
    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        if (connectionId != null) {
            map.put("connectionId", connectionId.toString());
        }
        if (database != null) {
            map.put("database", database);
        }
        if (collection != null) {
            map.put("collection", collection);
        }
        if (insertionMode != null) {
            map.put("insertionMode", insertionMode.name());
        }
        return map;
    }

    public static DestinationConfiguration fromMap(Map map) {
        String connectionId = (String) map.get("connectionId");
        String insertionMode = (String) map.get("insertionMode");
        return new DestinationConfiguration(connectionId == null ? null : UUID.fromString(connectionId),
                (String) map.get("database"), (String) map.get("collection"),
                insertionMode == null ? null : InsertionMode.valueOf(insertionMode));
    }
}

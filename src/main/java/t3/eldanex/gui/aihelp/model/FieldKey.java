package t3.eldanex.gui.aihelp.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Names one scanned collection of the AI helper: connection (id and name), database and
 * collection. Two keys are equal when connection id, database and collection are; the connection
 * name is only shown.
 */
public class FieldKey {

    private final UUID connectionId;
    private final String connectionName;
    private final String database;
    private final String collection;

    public FieldKey(UUID connectionId, String connectionName, String database, String collection) {
        this.connectionId = connectionId;
        this.connectionName = connectionName;
        this.database = database;
        this.collection = collection;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        // The UUID is saved as text and parsed back by fromMap; a null ID stays null both ways.
        map.put("connectionId", connectionId == null ? null : connectionId.toString());
        map.put("connectionName", connectionName);
        map.put("database", database);
        map.put("collection", collection);
        return map;
    }

    static FieldKey fromMap(Map<?, ?> map) {
        Object id = map.get("connectionId");
        // A connectionId that isn't UUID text makes UUID.fromString throw
        // IllegalArgumentException.
        return new FieldKey(id == null ? null : UUID.fromString(id.toString()), (String) map.get("connectionName"),
                (String) map.get("database"), (String) map.get("collection"));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FieldKey)) {
            return false;
        }
        FieldKey other = (FieldKey) o;
        // The connection name is left out, so a renamed connection keeps an equal key; hashCode
        // uses the same three values to stay consistent.
        return Objects.equals(connectionId, other.connectionId) && Objects.equals(database, other.database)
                && Objects.equals(collection, other.collection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectionId, database, collection);
    }

    @Override
    public String toString() {
        // Only database and collection, so keys of two connections with the same names print
        // alike.
        return database + "." + collection;
    }
}

package t3.eldanex.gui.schema;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

/**
 * Names one collection: the connection it is reached through, its database and its name. Used as
 * a key (equality over all three) and stored as a map in saved schema edits.
 */
public class CollectionInfo implements t3.eldanex.gui.migration.TargetLocation {
    private UUID connectionId;
    private String databaseName;
    private String collectionName;

    /** An empty entry that names no collection yet. */
    public CollectionInfo() {
        // All three null: equal to every other empty entry, and getLabel gives "null.null".
        this(null, null, null);
    }

    public CollectionInfo(UUID connectionId, String databaseName, String collectionName) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /** @return The collection's name, see {@link #getCollectionName()} */
    public String getCollection() {
        return getCollectionName();
    }

    /**
     * The name of the saved (or else shared) connection, or null when no connection is named or it
     * is gone.
     */
    @Override
    public String getConnectionName() {
        app.utils.connman.ConnectionManager.Registry registry =
            app.utils.connman.ConnectionManager.getInstance().getRegistry();
        app.resource.ConnectionModel connection = connectionId == null ? null : registry.findConnection(connectionId);
        // A server with this id wins over the registry's connection; with a null id no server
        // matches and the result is null.
        return registry.getServers().filter(s -> s.getId().equals(connectionId)).map(s -> s.getName()).findFirst()
            .orElse(connection == null ? null : connection.getName());
    }

    /** The collection's name as shown in lists. */
    public String getDisplayName() {
        return collectionName == null ? "" : collectionName;
    }

    /** The collection's name. */
    public String getName() {
        return collectionName;
    }

    /** The collection's name, with its database as a greyed qualifier after it. */
    public StyledString getStyledName() {
        StyledString styled = new StyledString(getDisplayName());
        if (databaseName != null) {
            styled.append(" (" + databaseName + ")", StyledString.QUALIFIER_STYLER);
        }
        return styled;
    }

    /** "database.collection". */
    public String getLabel() {
        // Null parts print as "null"; database "shop" with no collection gives "shop.null".
        return databaseName + "." + collectionName;
    }

    /** One line naming the collection, for summaries. */
    public String describe() {
        return getLabel();
    }

    /** The target as "database.collection" for a tooltip, or null when no collection is named. */
    public String getDescriptor() {
        // Only the collection is checked; a null database still gives "null.orders".
        return collectionName == null ? null : getLabel();
    }

    /**
     * The collection as a map key of the Reschema editor's targets and their snapshots: a copy, so
     * a snapshot keeps its own keys.
     */
    public CollectionInfo getKey() {
        return copy();
    }

    public CollectionInfo copy() {
        return new CollectionInfo(connectionId, databaseName, collectionName);
    }

    /** The entry as stored in a saved edit; {@link #fromMap(Map)} reads it back. */
    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        // The id is kept as a string so the map holds only strings; fromMap parses it back.
        map.put("connectionId", connectionId == null ? null : connectionId.toString());
        map.put("databaseName", databaseName);
        map.put("collectionName", collectionName);
        return map;
    }

    /** Reads an entry written by {@link #toMap()}; null gives null. */
    public static CollectionInfo fromMap(Map map) {
        if (map == null) {
            return null;
        }
        Object id = map.get("connectionId");
        // UUID.fromString throws on a malformed id, and a non-String name throws
        // ClassCastException.
        return new CollectionInfo(id == null ? null : UUID.fromString(id.toString()),
            (String) map.get("databaseName"), (String) map.get("collectionName"));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CollectionInfo)) {
            return false;
        }
        CollectionInfo other = (CollectionInfo) o;
        // All three parts must match; keep this in step with hashCode.
        return Objects.equals(connectionId, other.connectionId) && Objects.equals(databaseName, other.databaseName)
            && Objects.equals(collectionName, other.collectionName);
    }

    @Override
    public int hashCode() {
        // Must hash the same fields equals compares, or map lookups by key fail.
        return Objects.hash(connectionId, databaseName, collectionName);
    }

    @Override
    public String toString() {
        return getLabel();
    }
}

package t3.utils.export.node;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;

/**
 * Base of the source nodes on a saved connection: {@link ServerSource}, {@link DatabaseSource} and
 * {@link CollectionSource}. Saved as a map with "type" and "connectionId".
 */
public abstract class ConnectionSource implements ExportNode {

    private final UUID connectionId;

    protected ConnectionSource(UUID connectionId) {
        this.connectionId = connectionId;
    }

    /**
     * Rebuilds a saved node of the given type; the connection id is read from the map.
     */
    public static ExportNode fromMap(ExportSourceType type, Map map) {
        // A map without "connectionId" gives a null id; a malformed string makes UUID.fromString
        // throw IllegalArgumentException.
        String id = (String) map.get("connectionId");
        UUID connectionId = id == null ? null : UUID.fromString(id);
        switch (type) {
            case SERVER:
                return new ServerSource(connectionId);
            case DATABASE:
                return DatabaseSource.fromMap(connectionId, map);
            case COLLECTION:
                return CollectionSource.fromMap(connectionId, map);
            case GRID_FS_NODE:
                return GridFsBucketsNode.fromMap(connectionId, map);
            default:
                // The view-bound kinds end here; the four kinds handled above are exactly those
                // ExportSourceType marks saveable.
                throw new IllegalArgumentException("Not a saveable source type: " + type);
        }
    }

    @Override
    public UUID getConnectionId() {
        return connectionId;
    }

    /**
     * @return The saved connection, {@code null} if it no longer exists
     */
    public Connection3 getConnection() {
        // Looked up on every call, so a deleted connection shows at once as null.
        return connectionId == null ? null : ConnectionManager2.getInstance().getConnection(connectionId);
    }

    @Override
    public String getSourceName() {
        Connection3 connection = getConnection();
        // Also the name when the id is null.
        return connection == null ? "Not Connected" : connection.getName();
    }

    @Override
    public String getDatabaseName() {
        return null;
    }

    @Override
    public String getCollectionName() {
        return null;
    }

    @Override
    public String getPath() {
        return getSourceName();
    }

    @Override
    public String getLabel() {
        return getPath();
    }

    @Override
    public StyledString getStyledLabel() {
        return new StyledString(getLabel());
    }

    @Override
    public String getNodeName() {
        return getSourceName();
    }

    @Override
    public Path resolvePath(String path) {
        return Paths.get(path);
    }

    @Override
    public boolean supportsDrop() {
        return false;
    }

    @Override
    public boolean canExport() {
        return true;
    }

    @Override
    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        // Stored by enum constant name, so renaming a constant leaves saved maps with an unknown
        // type.
        map.put("type", getNodeType().name());
        // A null id is left out, and fromMap reads it back as null.
        if (connectionId != null) {
            map.put("connectionId", connectionId.toString());
        }
        return map;
    }
}

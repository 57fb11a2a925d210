package t3.utils.export.node;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

/**
 * Stands in, after loading, for a source that was bound to an open view (a query, a cursor,
 * selected documents) and can't be rebuilt. It keeps what the map names, shows as disabled and
 * can't be exported.
 */
public class UnsaveableExportSource implements ExportNode {

    private final ExportSourceType type;
    private final UUID connectionId;
    private final String databaseName;
    private final String collectionName;
    private final String label;

    private UnsaveableExportSource(ExportSourceType type, UUID connectionId, String databaseName, String collectionName, String label) {
        this.type = type;
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.label = label;
    }

    /**
     * Reads what toMap wrote. A missing connectionId stays null, and a missing label falls back to
     * the type's name. A malformed id makes UUID.fromString throw IllegalArgumentException.
     */
    public static UnsaveableExportSource fromMap(ExportSourceType type, Map map) {
        String id = (String) map.get("connectionId");
        String label = (String) map.get("label");
        return new UnsaveableExportSource(type, id == null ? null : UUID.fromString(id), (String) map.get("databaseName"),
                (String) map.get("collectionName"), label == null ? type.name() : label);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    /** The source is no longer available: the export editor calls it stale. */
    @Override
    public boolean isTerminal() {
        return true;
    }

    @Override
    public String getPath() {
        return label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public StyledString getStyledLabel() {
        return new StyledString(label);
    }

    @Override
    public UUID getConnectionId() {
        return connectionId;
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    @Override
    public String getNodeName() {
        return label;
    }

    @Override
    public String getDescription() {
        return "This source is no longer available";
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
        return false;
    }

    @Override
    public List fetchPairs(ExportRequestFactory request) {
        // canExport is false for this source. Fetching anyway fails with the label in the message
        // rather than exporting nothing.
        throw new IllegalStateException("The export source '" + label + "' is no longer available");
    }

    @Override
    public ExportSourceType getNodeType() {
        return type;
    }

    @Override
    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        // The type is written for the reader of the map; fromMap takes it as a separate argument.
        map.put("type", type.name());
        map.put("label", label);
        // The key is left out when there is no id. fromMap then reads null, so the round trip
        // keeps it null.
        if (connectionId != null) {
            map.put("connectionId", connectionId.toString());
        }
        map.put("databaseName", databaseName);
        map.put("collectionName", collectionName);
        return map;
    }
}

/*
 * Represents the "GridFS Buckets" node of one database in the export tree. Its path and labels are
 * built from the connection's name, or "Not Connected" when the connection cannot be found, then
 * the database. Its children are the collections of that database that are neither views nor
 * system collections and that resolve to a bucket name.
 */
package t3.utils.export.node;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import t3.utils.connman.net.CollectionType;
import t3.utils.connman.net.ConnectionPoolRegistry;

public class GridFsBucketsNode extends DatabaseSource {
    public GridFsBucketsNode(UUID connectionId, String databaseName) {
        super(connectionId, databaseName);
    }

    /**
     * Computed on each call, so the label follows the current state of the connection.
     */
    private String getConnectionLabel() {
        String connectionName = "Not " + "Connected";
        Connection3 connection = getConnection();
        if (connection != null) {
            connectionName = connection.toString();
        }

        return connectionName;
    }

    @Override
    public String getPath() {
        // Example: a connection named "Prod" and database "shop" give "Prod > shop".
        return getConnectionLabel() + " > " + getDatabaseName();
    }

    @Override
    public String getLabel() {
        // The label adds a suffix to the path, giving "Prod > shop > GridFS Buckets" in that
        // example.
        return getPath() + " > GridFS Buckets";
    }

    @Override
    public StyledString getStyledLabel() {
        return new StyledString(getConnectionLabel())
                .append(" > ")
                .append(getDatabaseLabel())
                .append(" > GridFS Buckets");
    }

    @Override
    public String getNodeName() {
        return "GridFS Buckets";
    }

    @Override
    public String getDescription() {
        return "All GridFS buckets from the specified database";
    }

    @Override
    public boolean isExpandable() {
        // The node does not expand in the tree.
        return false;
    }

    @Override
    protected List listChildren(Connection2 connection) {
        // The collection list comes from the shared pool registry for the given connection and
        // this database.
        return ConnectionPoolRegistry.getInstance().listCollections(connection, getDatabaseName())
                                .stream()
                                .filter(bucketFile -> {
                                    // Keeps a collection only when all three checks pass; a name
                                    // for which getBucketName returns null is not treated as a
                                    // bucket file.
                                    return bucketFile.type != CollectionType.VIEW
                                            && !Connection2.isSystemCollection(getDatabaseName(), bucketFile.name)
                                            && Connection2.getBucketName(bucketFile.name) != null;
                                })
                                .collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // The "type" key marks the saved map as this kind of node.
        map.put("type", ExportSourceType.GRID_FS_NODE.name());

        return map;
    }

    public static GridFsBucketsNode fromMap(UUID connectionId, Map map) {
        // Only the database name is read from the map; the caller supplies the connection id.
        String databaseName = (String) map.get("databaseName");

        return new GridFsBucketsNode(connectionId, databaseName);
    }

    @Override
    public String getDisplayName() {
        return "GridFS Buckets";
    }

    @Override
    public ExportSourceType getNodeType() {
        return ExportSourceType.GRID_FS_NODE;
    }
}

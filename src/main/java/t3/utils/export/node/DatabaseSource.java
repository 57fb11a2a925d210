package t3.utils.export.node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

import app.utils.connman.Connection2;
import t3.utils.connman.net.CollectionDescriptor;
import t3.utils.connman.net.CollectionType;
import t3.utils.connman.net.ConnectionPoolRegistry;

/**
 * Source node for one database: every collection in it, views and system collections left out.
 */
public class DatabaseSource extends ConnectionSource {

    private final String databaseName;

    public DatabaseSource(UUID connectionId, String databaseName) {
        super(connectionId);
        this.databaseName = databaseName;
    }

    /**
     * The connection id is not read from the map; the caller supplies it.
     */
    public static DatabaseSource fromMap(UUID connectionId, Map map) {
        return new DatabaseSource(connectionId, (String) map.get("databaseName"));
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * @return The database name as shown in labels
     */
    public String getDatabaseLabel() {
        return databaseName;
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    @Override
    public String getPath() {
        // With no saved connection the path starts with "Not Connected".
        return getSourceName() + " > " + databaseName;
    }

    @Override
    public String getNodeName() {
        return databaseName;
    }

    @Override
    public String getDescription() {
        return "All collections from the specified database";
    }

    @Override
    public ExportSourceType getNodeType() {
        return ExportSourceType.DATABASE;
    }

    /**
     * @return The collections this node exports
     */
    protected List listChildren(Connection2 connection) {
        // Views and system collections are left out, so they are never exported from a database
        // node.
        return ConnectionPoolRegistry.getInstance().listCollections(connection, databaseName)
                .stream()
                .filter(c -> c.type != CollectionType.VIEW && !Connection2.isSystemCollection(databaseName, c.name))
                .collect(Collectors.toList());
    }

    /**
     * @return One pair per child collection: its name and its documents
     */
    @Override
    public List fetchPairs(ExportRequestFactory request) throws Exception {
        List<Pair> pairs = new ArrayList<>();
        // The connection comes from the request's provider, not from this node's id; the children
        // are listed on it.
        Connection2 connection = request.getConnectionProvider().getConnection();
        // listChildren returns a raw list of collection descriptors, hence the unchecked cast.
        for (CollectionDescriptor child : (List<CollectionDescriptor>) listChildren(connection)) {
            // Keyed by the bare collection name, which is unique within one database; ServerSource
            // uses "database.collection".
            pairs.add(new Pair<>(child.name, request.createQuery(databaseName, child.name)));
        }
        return pairs;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // Adds to the parent's map, which already holds "type" and the connection id.
        map.put("databaseName", databaseName);
        return map;
    }
}

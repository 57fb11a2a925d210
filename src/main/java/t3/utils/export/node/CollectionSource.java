package t3.utils.export.node;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;

/**
 * Source node for one collection.
 */
public class CollectionSource extends DatabaseSource {

    private final String collectionName;

    public CollectionSource(UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName);
        this.collectionName = collectionName;
    }

    /**
     * The connection id is not read from the map; the caller supplies it.
     */
    public static CollectionSource fromMap(UUID connectionId, Map map) {
        return new CollectionSource(connectionId, (String) map.get("databaseName"), (String) map.get("collectionName"));
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    public String getCollection() {
        return collectionName;
    }

    public boolean matches(UUID connectionId, String databaseName, String collectionName) {
        return Objects.equals(getConnectionId(), connectionId) && Objects.equals(getDatabaseName(), databaseName)
                && Objects.equals(this.collectionName, collectionName);
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public boolean isTerminal() {
        return true;
    }

    @Override
    public String getPath() {
        return super.getPath() + " > " + collectionName;
    }

    @Override
    public String getNodeName() {
        return collectionName;
    }

    @Override
    public String getDescription() {
        return "The specified collection";
    }

    @Override
    public ExportSourceType getNodeType() {
        return ExportSourceType.COLLECTION;
    }

    @Override
    public List fetchPairs(ExportRequestFactory request) throws Exception {
        return Collections.singletonList(new Pair<>(collectionName, request.createQuery(getDatabaseName(), collectionName)));
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("collectionName", collectionName);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CollectionSource && ((CollectionSource) o).matches(getConnectionId(), getDatabaseName(), collectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getConnectionId(), getDatabaseName(), collectionName);
    }
}

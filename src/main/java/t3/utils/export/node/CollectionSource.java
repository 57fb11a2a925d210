package t3.utils.export.node;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import app.utils.connman.Connection2;
import t3.eldanex.gui.schema.ExportFilterSettings;
import t3.utils.export.core.ScanExecutor;
import t3.utils.export.core.ScannableExportNode;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.FindQuery;
import t3.utils.mongoquery.PageRequest;
import t3.utils.pylo.export.PageRequestExport;
import t3.utils.pylo.export.QueryResultSet;

/**
 * Source node for one collection.
 */
public class CollectionSource extends DatabaseSource implements ScannableExportNode {

    private final String collectionName;

    /** The client of an open view's connection, when the source was made from one. */
    private com.mongodb.client.MongoClient client;

    public CollectionSource(UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName);
        this.collectionName = collectionName;
    }

    /**
     * The collection of an open view, read through the view's client.
     */
    public CollectionSource(com.mongodb.client.MongoClient client, String databaseName, String collectionName) {
        this((UUID) null, databaseName, collectionName);
        this.client = client;
    }

    /**
     * The collection of an open view, read through the view's connection, whose id the source carries.
     */
    public CollectionSource(Connection2 connection, String databaseName, String collectionName) {
        this(connection.getId(), databaseName, collectionName);
        this.client = connection.getClient();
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
        if (client != null) {
            com.mongodb.client.FindIterable<Document> find = client.getDatabase(getDatabaseName()).getCollection(collectionName)
                    .find().skip(Math.max(0, request.getOffset())).limit(Math.max(0, request.getLimit()));
            return Collections.singletonList(new Pair<>(collectionName, new t3.utils.pylo.export.CursorExport(find.iterator())));
        }
        return Collections.singletonList(new Pair<>(collectionName, request.createQuery(getDatabaseName(), collectionName)));
    }

    /**
     * @return The documents that a scan of the collection reads on the connection: all of them
     *         (full scan), the first or last ones in natural order, or a random sample, as many as
     *         the settings' sample size; a quick scan reads the first ones
     */
    public QueryResultSet createQuery(Connection2 connection, ExportFilterSettings filterSettings) {
        int size = filterSettings.getSampleSize();
        PageRequest query;
        switch (filterSettings.getScanMode()) {
            case FULL:
                query = FindQuery.of(connection, getDatabaseName(), collectionName);
                break;
            case LAST:
                query = FindQuery.of(connection, getDatabaseName(), collectionName).sort(new Document("$natural", -1)).limit(size);
                break;
            case RANDOM:
                AggregateQuery sample = AggregateQuery.create(getDatabaseName(), collectionName);
                sample.addOperatorStage("$sample", new Document("size", size));
                query = sample;
                break;
            default:
                query = FindQuery.of(connection, getDatabaseName(), collectionName).limit(size);
                break;
        }
        return new PageRequestExport(connection, query, true, false);
    }

    /** Scans the documents that {@link #createQuery} reads for their fields. */
    @Override
    public ScanExecutor.ScanTask createScanTask(Connection2 connection, ExportFilterSettings filterSettings) {
        return ScanExecutor.ScanTask.of(collectionName, () -> createQuery(connection, filterSettings), filterSettings);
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

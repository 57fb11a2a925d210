package t3.eldanex.gui.schema;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.eclipse.jface.viewers.StyledString;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Sorts;

import app.utils.connman.Connection2;

import java.util.UUID;

/**
 * The source collection of a reschema unit: the connection it is reached through, its database
 * and its name.
 */
public abstract class ReschemaSource {
    public final UUID connectionId;
    public final String databaseName;
    private final String collectionName;

    protected ReschemaSource(UUID connectionId, String databaseName, String collectionName) {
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

    /** "database.collection". */
    public String getPath() {
        return databaseName + "." + collectionName;
    }

    /** The source as the editor's source chooser shows it. */
    public StyledString getSourceSelection() {
        return new StyledString(describe());
    }

    /**
     * The documents a scan of the source reads: all of them (FULL), the first or last n by _id,
     * a random sample of n, or the first n (QUICK).
     */
    public Iterable<Document> buildScan(Connection2 connection, ScanMode scanMode, int limit) {
        MongoCollection<Document> collection = connection.getDatabase(databaseName).getCollection(collectionName);
        List<Bson> pipeline = new ArrayList<>(stages());
        switch (scanMode) {
            case FULL:
                break;
            case LAST:
                pipeline.add(Aggregates.sort(Sorts.descending("_id")));
                pipeline.add(Aggregates.limit(limit));
                break;
            case RANDOM:
                pipeline.add(Aggregates.sample(limit));
                break;
            case FIRST:
                pipeline.add(Aggregates.sort(Sorts.ascending("_id")));
                pipeline.add(Aggregates.limit(limit));
                break;
            case DO_NOT_SCAN:
                pipeline.add(Aggregates.limit(1));
                break;
            default:
                pipeline.add(Aggregates.limit(limit));
                break;
        }
        return collection.aggregate(pipeline);
    }

    /** The stages the source's documents pass before they are read; none for a plain collection. */
    protected List<Bson> stages() {
        return List.of();
    }

    /** One line naming the source, for summaries. */
    public String describe() {
        return getPath();
    }
}

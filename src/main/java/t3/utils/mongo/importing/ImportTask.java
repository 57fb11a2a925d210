package t3.utils.mongo.importing;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.ReplaceOptions;

import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.document.Document2;
import t3.utils.as.EndpointRole;
import t3.utils.codec.DocumentConverter;

/**
 * Copies documents selected in a comparison to the other side: with role SOURCE the source items
 * go to the target collection, with TARGET the target items go to the source collection. A
 * document whose _id exists on the other side is replaced only when replaceExisting is set.
 */
public class ImportTask implements Runnable {

    private final List sourceItems;
    private final List targetItems;
    private final EndpointRole role;
    private final boolean replaceExisting;
    private final Connection2 sourceConnection;
    private final String sourceDatabase;
    private final String sourceCollection;
    private final Connection2 targetConnection;
    private final String targetDatabase;
    private final String targetCollection;
    /**
     * Written only by the running thread; volatile so another thread can read the progress while
     * the copy runs.
     */
    private volatile long copied;
    private volatile long skipped;

    public ImportTask(List sourceItems, List targetItems, EndpointRole role, boolean replaceExisting,
                      Connection2 sourceConnection, String sourceDatabase, String sourceCollection,
                      Connection2 targetConnection, String targetDatabase, String targetCollection) {
        this.sourceItems = sourceItems;
        this.targetItems = targetItems;
        this.role = role;
        this.replaceExisting = replaceExisting;
        this.sourceConnection = sourceConnection;
        this.sourceDatabase = sourceDatabase;
        this.sourceCollection = sourceCollection;
        this.targetConnection = targetConnection;
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
    }

    @Override
    public void run() {
        // Any role but TARGET, null included, copies towards the target collection.
        boolean toTarget = role != EndpointRole.TARGET;
        List items = toTarget ? sourceItems : targetItems;
        MongoCollection collection = toTarget
            ? targetConnection.getDatabase(targetDatabase).getCollection(targetCollection)
            : sourceConnection.getDatabase(sourceDatabase).getCollection(sourceCollection);
        for (Object item : items) {
            // On interrupt the run stops quietly; copied and skipped keep the counts of what was
            // done so far.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            // Items are either driver Documents or Document2 values; anything else fails the cast
            // and ends the run.
            Document doc = item instanceof Document ? (Document) item : DocumentConverter.toDocument((Document2) item);
            Object id = doc.get("_id");
            // A document without _id is never counted as existing and always goes to insertOne.
            if (id != null && collection.countDocuments(new Document("_id", id)) > 0) {
                if (!replaceExisting) {
                    skipped++;
                    continue;
                }
                // Upsert still writes the document if it was deleted between the count and this
                // call.
                collection.replaceOne(new Document("_id", id), doc, new ReplaceOptions().upsert(true));
            } else {
                // A write failure propagates out of run, and the remaining items are not copied.
                collection.insertOne(doc);
            }
            copied++;
        }
    }

    public long getCopiedCount() {
        return copied;
    }

    public long getSkippedCount() {
        return skipped;
    }

    public EndpointRole getRole() {
        return role;
    }
}

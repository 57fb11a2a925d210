/*
 * Copies documents between two MongoDB collections as a task that reports progress through
 * ResultSet. execute walks the SyncEntry list and uses direction to pick which entry id looks up
 * the document in the source collection. It inserts, upserts or replaces that document in the
 * target under the other id, then deletes each removed id from the target. Counters are reset at
 * each start, and isTruncated turns true once execute returns or throws.
 */
package t3.utils.sync;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.as.EndpointRole;
import t3.utils.compare.SyncEntry;
import app.utils.connman.Connection2;
import app.utils.docsview.ResultSet;
import t3.utils.y.async.AbstractTask;

public class CollectionSync extends AbstractTask implements ResultSet {
    
    private final List sourceDocuments;
    private final List removedIds;
    private final EndpointRole direction;
    private final boolean upsert;
    private final Connection2 sourceClient;
    private final String sourceDbName;
    private final String sourceCollectionName;
    private final Connection2 targetClient;
    private final String targetDbName;
    private final String targetCollectionName;
    private volatile boolean running = false;
    private volatile boolean finished = false;
    private volatile boolean cancelled = false;
    /**
     * Fixed in the constructor as the entry count plus the removed-id count, e.g. 10 entries and 3
     * removed ids give 13; execute does not recompute it.
     */
    private volatile long total;
    private int skipped = 0;
    private int processed = 0;
    private int deleted = 0;
    
    public CollectionSync(List sourceDocuments, List removedIds, EndpointRole direction, boolean upsert, 
            Connection2 sourceClient, String sourceDbName, String sourceCollectionName,
            Connection2 targetClient, String targetDbName, String targetCollectionName) {
        this.sourceDocuments = sourceDocuments;
        this.removedIds = removedIds;
        this.direction = direction;
        this.upsert = upsert;
        this.sourceClient = sourceClient;
        this.sourceDbName = sourceDbName;
        this.sourceCollectionName = sourceCollectionName;
        this.targetClient = targetClient;
        this.targetDbName = targetDbName;
        this.targetCollectionName = targetCollectionName;
        this.total = sourceDocuments.size();
        if (removedIds != null) {
            this.total += removedIds.size();
        }
    }
    
    @Override
    public boolean isReadOnly() {
        return running;
    }
    
    @Override
    public boolean isTruncated() {
        // Driven by finished, not cancelled: it becomes true once execute ends, whether it
        // completed, was cancelled or threw.
        return finished;
    }
    
    @Override
    public void reset() {
        // Only sets a flag. The entry loop checks it before each entry, but the deletion loop does
        // not, so deletions still run in full.
        cancelled = true;
    }
    
    @Override
    public long getTotalSize() {
        return total;
    }
    
    @Override
    public long getSize() {
        // Counts every entry visited, including those with a null id, plus every delete issued, so
        // a run that is not cancelled ends equal to total.
        return processed + deleted;
    }
    
    public int getSkippedCount() {
        return skipped;
    }
    
    @Override
    public void execute() {
        running = true;
        finished = false;
        // Clearing the flag here discards a reset made before execute started.
        cancelled = false;
        skipped = 0;
        processed = 0;
        deleted = 0;
        
        try {
            MongoCollection collection = sourceClient.getDatabase(sourceDbName)
                    .getCollection(sourceCollectionName);
            MongoCollection targetCollection = targetClient.getDatabase(targetDbName)
                    .getCollection(targetCollectionName);
            
            // Process synced documents
            for (Object obj : sourceDocuments) {
                if (cancelled) break;
                
                SyncEntry entry = (SyncEntry) obj;
                Object id;
                Object targetId;
                
                // With SOURCE the entry's source id is looked up and its target id addresses the
                // target; otherwise the two swap roles. Documents are always read from
                // sourceCollectionName.
                if (direction == EndpointRole.SOURCE) {
                    id = entry.sourceId;
                    targetId = entry.targetId;
                } else {
                    id = entry.targetId;
                    targetId = entry.sourceId;
                }
                
                // Counted before the null check, so entries with no document on this side still
                // advance the progress.
                processed++;
                
                if (id == null) {
                    // No document on this side, nothing to copy
                    continue;
                }
                
                syncDocument(collection, targetCollection, id, targetId, entry);
            }
            
            // Delete removed documents
            if (removedIds != null) {
                for (Object id : removedIds) {
                    deleted++;
                    // Deletes by _id; a missing document deletes nothing but still counts.
                    targetCollection.deleteOne(new Document("_id", id));
                }
            }
            
        } catch (Exception e) {
            throw e;
        } finally {
            finished = true;
        }
    }
    
    private void syncDocument(MongoCollection collection, MongoCollection targetCollection, 
            Object id, Object targetId, SyncEntry entry) {
        Document doc = new Document("_id", id);
        // first() returns null when no document has this _id, and then nothing is written.
        Document point = (Document) collection.find(doc).first();
        
        if (point == null) {
            return;
        }
        
        // No target id means a new document: it is inserted only if the target has no document
        // with the same _id; otherwise it is counted as skipped.
        if (targetId == null) {
            // Create new document
            Document existing = (Document) targetCollection.find(doc).first();
            if (existing != null) {
                skipped++;
            } else {
                targetCollection.insertOne(point);
                progress++;
                entry.sourceId = id;
                entry.targetId = id;
                entry.synced = true;
            }
        } else {
            // Update existing document
            if (upsert) {
                UpdateOptions options = new UpdateOptions().upsert(true);
                // Rewrites the copied document's _id to the target id so $set addresses that
                // document, and upsert creates it if missing. modifiedCount counts only documents
                // actually changed, so an identical target or a newly upserted one gives 0 and
                // takes the else branch.
                point.put("_id", targetId);
                UpdateResult result = targetCollection.updateOne(
                        new Document("_id", targetId),
                        new Document("$set", point),
                        options
                );
                if (result.getModifiedCount() > 0) {
                    entry.synced = true;
                    progress++;
                } else {
                    entry.synced = false;
                    Logger.warn("Failed to update document with id " + targetId.toString() 
                            + " during synchronising collections.");
                }
            } else {
                // Delete then insert
                DeleteResult result = targetCollection.deleteOne(new Document("_id", targetId));
                if (result.getDeletedCount() < 1) {
                    Logger.debug("Deleting document with id: " + targetId.toString() + " has failed");
                } else {
                    progress++;
                }
                // Inserts even when the delete matched nothing. The inserted document keeps its
                // source _id, which can differ from targetId, and both entry ids are then set to
                // that id.
                targetCollection.insertOne(point);
                entry.targetId = id;
                entry.sourceId = id;
                entry.synced = true;
            }
        }
    }
    
    public int getProcessedCount() {
        return processed;
    }
    
    public int getDeletedCount2() {
        return deleted;
    }
}

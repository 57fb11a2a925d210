/*
 * Opens a find cursor for a capture's query and hands the matches out in caller-sized batches;
 * stop lets another thread end the iteration early without closing the cursor.
 */
package app.capture;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;

import app.utils.connman.Connection2;

public class CaptureCursor implements Closeable {
    private final MongoCursor cursor;
    private volatile boolean stopped = false;

    public CaptureCursor(CaptureContext captureContext) {
        Connection2 conn = captureContext.getConnection();
        String databaseName = captureContext.getDatabaseName();
        String collectionName = captureContext.getCollectionName();        
        Document query = captureContext.getQuery();
        Optional skip = captureContext.getSkip();
        Optional limit = captureContext.getLimit();

        FindIterable iterable = conn.getDatabase(databaseName).getCollection(collectionName).find(query);

        if (skip.isPresent()) {
            iterable = iterable.skip((Integer) skip.get());
        }
        
        if (limit.isPresent()) {
            iterable = iterable.limit((Integer) limit.get());
        }

        // The driver fetches up to 10000 documents per round trip, independent of the size passed
        // to nextBatch.
        cursor = iterable.batchSize(10000).cursor();
    }

    /**
     * Turns false after stop even when documents remain, which ends CaptureTask's loop.
     */
    public boolean hasNext() {
        return cursor.hasNext() && !stopped;
    }

    /**
     * Returns up to batchSize documents, fewer at the end and an empty list once the cursor is
     * exhausted; it does not look at stopped.
     */
    public List<Document> nextBatch(int batchSize) {
        List<Document> batch = new ArrayList<>();
        while (cursor.hasNext() && batch.size() < batchSize) {
            batch.add((Document) cursor.next());
        }
        return batch;
    }

    @Override
    public void close() {
        cursor.close();
    }

    public void stop() {
        stopped = true;
    }
}

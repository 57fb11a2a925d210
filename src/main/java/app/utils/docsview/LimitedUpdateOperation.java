package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.result.UpdateResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;

import app.utils.connman.Connection2;

/**
 * Update of one or many documents. With a query limit, a multi update touches at most that many
 * matching documents; a time-out (seconds) bounds the search for them.
 */
class LimitedUpdateOperation extends ReadOnlyGuardedOperation {

    final Connection2 connection;
    final String databaseName;
    final String collectionName;
    final int queryLimit;
    final int timeOut;
    final boolean multi;
    final Document query;
    final Document change;
    final boolean upsert;

    LimitedUpdateOperation(DocsViewControllerMongo owner, Connection2 connection, String databaseName, String collectionName,
                           int queryLimit, int timeOut, boolean multi, Document query, Document change, boolean upsert) {
        super(owner);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.queryLimit = queryLimit;
        this.timeOut = timeOut;
        this.multi = multi;
        this.query = query;
        this.change = change;
        this.upsert = upsert;
    }

    @Override
    public void execute() {
        MongoCollection collection = owner.getCollection(connection, databaseName, collectionName);
        Document filter = query;
        // A single update or a limit of zero or less uses the query unchanged.
        if (multi && queryLimit > 0) {
            // Only the first queryLimit matches are updated: their ids narrow the filter.
            List ids = new ArrayList<>();
            // Only _id is read, since the ids are all the narrowed filter needs.
            com.mongodb.client.FindIterable found = collection.find(query).projection(new Document("_id", 1)).limit(queryLimit);
            if (timeOut > 0) {
                // A time-out of zero or less leaves the search unbounded.
                found.maxTime(timeOut, TimeUnit.SECONDS);
            }
            // try-with-resources closes the cursor even when reading it fails.
            try (MongoCursor cursor = found.iterator()) {
                while (cursor.hasNext()) {
                    ids.add(((Document) cursor.next()).get("_id"));
                }
            }
            // The query stays in the $and, so a listed document that no longer matches it is not
            // updated.
            filter = new Document("$and", Arrays.asList(query, new Document("_id", new Document("$in", ids))));
        }
        com.mongodb.client.model.UpdateOptions options = new com.mongodb.client.model.UpdateOptions().upsert(upsert);
        UpdateResult result = multi ? collection.updateMany(filter, change, options) : collection.updateOne(filter, change, options);
        // Counts documents actually changed; matched ones that already held the new values are
        // left out.
        progress = result.getModifiedCount();
        setUpdateResult(result);
    }
}

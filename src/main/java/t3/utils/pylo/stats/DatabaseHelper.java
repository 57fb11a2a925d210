package t3.utils.pylo.stats;

import com.mongodb.client.MongoClient;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

/**
 * Runs the statistics queries of a connection's client that exports use to size their batches.
 */
public class DatabaseHelper {

    private final MongoClient client;

    public DatabaseHelper(MongoClient client) {
        this.client = client;
    }

    /**
     * Runs collStats on the collection, waiting at most maxTimeMs.
     *
     * @return The collStats result and the milliseconds the query took, as read by
     *         {@link CollectionStats#parse(Pair)}
     */
    public Pair getCollectionStats(String database, String collection, int maxTimeMs) {
        // Timed around the command, so the time includes the network round trip.
        long start = System.currentTimeMillis();
        // maxTimeMS bounds the time the server spends on the command.
        Document stats = client.getDatabase(database).runCommand(new Document("collStats", collection).append("maxTimeMS", maxTimeMs));
        // The time is a long here; parse reads it as an int.
        return new Pair<>(stats, System.currentTimeMillis() - start);
    }
}

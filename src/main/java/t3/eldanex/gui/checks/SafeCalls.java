package t3.eldanex.gui.checks;

import java.util.Optional;
import java.util.concurrent.Callable;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;

/**
 * Server look-ups whose failure is not fatal: a failed call gives the caller's default.
 */
public final class SafeCalls {

    private SafeCalls() {
    }

    /** The call's result, or the default when the call throws. */
    public static <T> T callOrDefault(Callable<T> call, T defaultValue) {
        try {
            return call.call();
        } catch (Exception e) {
            Logger.debug(e, "Call failed, using the default");
            return defaultValue;
        }
    }

    /** Whether the database on the connection holds a collection (or view) of that name. */
    public static boolean collectionExists(Connection2 connection, String database, String collection) {
        return findCollection(connection.getDatabase(database), collection).isPresent();
    }

    /** The listCollections entry of the named collection, if there is one. */
    public static Optional<Document> findCollection(MongoDatabase database, String collection) {
        // first() gives null when no entry has that exact name, which becomes an empty Optional.
        // Server errors propagate; wrap the call in callOrDefault to get a default instead.
        return Optional.ofNullable(database.listCollections().filter(new Document("name", collection)).first());
    }
}

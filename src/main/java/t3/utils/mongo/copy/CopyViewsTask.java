package t3.utils.mongo.copy;

import java.util.function.BiConsumer;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonString;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.connman.net.CollectionDescriptor;

/**
 * Creates a view in a database from the listing of another view (its source collection, pipeline
 * and collation). The callback gets the error, or a message saying what was created.
 */
public class CopyViewsTask implements Runnable {

    private final Connection2 connection;
    private final CollectionDescriptor info;
    private final String databaseName;
    private final String viewName;
    private final BiConsumer<Throwable, String> callback;

    /**
     * @param viewName the new view's name; null keeps the listed name
     */
    public CopyViewsTask(Connection2 connection, CollectionDescriptor info, String databaseName, String viewName,
                         BiConsumer<Throwable, String> callback) {
        this.connection = connection;
        this.info = info;
        this.databaseName = databaseName;
        this.viewName = viewName;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // A listing without options counts as empty, so it fails below as "not a view" rather
            // than with a NullPointerException.
            BsonDocument options = info.options == null ? new BsonDocument() : info.options;
            if (!options.containsKey("viewOn")) {
                throw new IllegalArgumentException("'" + info.name + "' is not a view");
            }
            // A viewOn that is not a string throws here and reaches the callback like any other
            // failure.
            String viewOn = options.getString("viewOn").getValue();
            String name = viewName != null ? viewName : info.name;
            BsonDocument create = new BsonDocument("create", new BsonString(name))
                .append("viewOn", new BsonString(viewOn))
                .append("pipeline", options.getArray("pipeline", new BsonArray()));
            // Collation is sent only when the listed view had one; otherwise the command carries
            // none.
            if (options.containsKey("collation")) {
                create.append("collation", options.get("collation"));
            }
            connection.getDatabase(databaseName).runCommand(create);
            callback.accept(null, "View '" + name + "' on '" + viewOn + "' created in '" + databaseName + "'.");
        } catch (Exception e) {
            Logger.debug(e, "Copying view {} failed", info.name);
            callback.accept(e, null);
        }
    }
}

package t3.utils.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.FieldLookup;
import app.utils.connman.Connection2;
import t3.utils.codec.DocumentConverter;
import t3.utils.mongo.ResultChecker;
import t3.utils.y.async.AbstractTask;

/**
 * The server side of a map-reduce job: runs the mapReduce command and hands the inline results or
 * the output collection to the callback.
 */
class MapReduceTask extends AbstractTask {

    final MapReduceOperation operation;
    final String collection;
    final String mapFunction;
    final String reduceFunction;
    final Map options;
    final Connection2 connection;
    final String database;
    final ErrorCallback callback;

    MapReduceTask(MapReduceOperation operation, String collection, String mapFunction, String reduceFunction,
            Map options, Connection2 connection, String database, ErrorCallback callback) {
        this.operation = operation;
        this.collection = collection;
        this.mapFunction = mapFunction;
        this.reduceFunction = reduceFunction;
        this.options = options;
        this.connection = connection;
        this.database = database;
        this.callback = callback;
    }

    @Override
    public void execute() {
        Document cmd = MapReduceOperation.buildMapReduceCommand(collection, mapFunction, reduceFunction, options);
        Logger.debug("mapReduce command: " + FieldLookup.toJson(cmd));
        Document res = connection.getDatabase(database).runCommand(cmd);
        if (!ResultChecker.isOk(res)) {
            throw new IllegalStateException("Map-reduce failed: " + FieldLookup.toJson(res));
        }
        Object results = res.get("results");
        if (results instanceof List) {
            List docs = new ArrayList<>();
            for (Object o : (List) results) {
                docs.add(DocumentConverter.toStrictObject((Document) o));
            }
            callback.processResults(docs);
            return;
        }
        // Output to a collection: "result" is the collection name, or {db, collection}.
        Object result = res.get("result");
        if (result instanceof Document) {
            Document out = (Document) result;
            callback.processOutput(out.getString("db"), out.getString("collection"));
        } else {
            Object db = options.get("db");
            callback.processOutput(db != null ? db.toString() : database, String.valueOf(result));
        }
    }
}

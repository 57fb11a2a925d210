package t3.utils.mapreduce;

import java.util.Map;

import app.utils.connman.Connection2;

/**
 * Runs map-reduce jobs and map previews on a server, checks the parts of a job, and turns a job
 * into script text and back.
 */
public interface MapReduceService {

    /**
     * Runs the job on the collection of the database in a background thread; the results, the
     * output collection or the error go to the callback.
     */
    void mapReduce(Connection2 connection, String database, String collection, String mapFunction,
            String reduceFunction, Map options, ErrorCallback callback);

    /**
     * Runs only the map function and gives what it emits for each document.
     */
    void mapReducePreview(Connection2 connection, String database, String collection, String mapFunction,
            Map options, ErrorCallback callback, boolean expandKey);

    /** Null when the JSON is valid, else the parser's message. */
    String validateQuery(String json);

    String validateMapFunction(String code);

    String validateReduceFunction(String code);

    String validateFinalizeFunction(String code);

    /** The job as a shell script. */
    String toScript(Map options, Map variables);

    /** The job's options read from a script. */
    Map parseOptions(String script);
}

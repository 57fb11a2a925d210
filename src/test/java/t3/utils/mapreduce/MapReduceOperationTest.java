package t3.utils.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;

/**
 * A map-reduce job becomes the server's mapReduce command with the output and options of the job,
 * and a job the server refuses reports its error to the job's callback.
 */
class MapReduceOperationTest {

    /**
     * The options arrive as text where the dialog would give text: the query as a string and the
     * limit as a string.
     */
    private static Map<String, Object> job(OutputAction action) {
        Map<String, Object> options = new HashMap<>();
        options.put("outAction", action);
        options.put("out", "totals");
        options.put("db", "reports");
        options.put("sharded", Boolean.TRUE);
        options.put("query", "{qty: {$gt: 1}}");
        // A hex string: "0x10" has to come out as 16.
        options.put("limit", "0x10");
        return options;
    }

    @Test
    void commandCarriesTheOutputAndOptionsOfTheJob() {
        Document cmd = MapReduceOperation.buildMapReduceCommand("orders", "function () {}", "function (k, v) {}",
                job(OutputAction.MERGE));
        assertEquals("orders", cmd.getString("mapReduce"));
        // With MERGE, out becomes a document holding the target, db and sharded.
        assertEquals(new Document("merge", "totals").append("db", "reports").append("sharded", true), cmd.get("out"));
        // The query text is parsed into a document, so 1 becomes an Integer.
        assertEquals(new Document("qty", new Document("$gt", 1)), cmd.get("query"));
        assertEquals(16, cmd.get("limit"));

        Document inline = MapReduceOperation.buildMapReduceCommand("orders", "m", "r", job(OutputAction.INLINE));
        // INLINE writes {inline: 1} and ignores the out, db and sharded options.
        assertEquals(new Document("inline", 1), inline.get("out"));
    }

    @Test
    void jobsWithoutTargetOrWithBadLimitAreRefused() {
        // A replacing job without an output collection is refused before any command is built.
        Map<String, Object> noTarget = job(OutputAction.REPLACE);
        noTarget.remove("out");
        assertThrows(IllegalArgumentException.class,
                () -> MapReduceOperation.buildMapReduceCommand("orders", "m", "r", noTarget));
        Map<String, Object> zeroLimit = job(OutputAction.INLINE);
        // An Integer 0 is refused as well, not only a string.
        zeroLimit.put("limit", 0);
        assertThrows(IllegalArgumentException.class,
                () -> MapReduceOperation.buildMapReduceCommand("orders", "m", "r", zeroLimit));
    }

    @Test
    void refusedJobReportsItsErrorToTheCallback() throws Exception {
        Display display = Display.getDefault();
        // The test relies on this backend refusing the mapReduce command, so the error path runs.
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        try {
            Connection2 connection = new Connection2(new Connection3(), client);
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("qty", 2));
            List<Exception> errors = new ArrayList<>();
            List<Object> results = new ArrayList<>();
            ErrorCallback callback = new ErrorCallback() {
                @Override
                public void onError(Exception error, boolean showDialog) {
                    errors.add(error);
                }

                @Override
                public void processResults(List list) {
                    results.add(list);
                }

                @Override
                public void processOutput(String database, String collection) {
                    results.add(database + "." + collection);
                }
            };
            Map<String, Object> options = new HashMap<>();
            options.put("outAction", OutputAction.INLINE);
            // The outcome is not returned from this call; it reaches the callback.
            new MapReduceOperation().mapReduce(connection, "shop", "orders", "function () { emit(this.qty, 1); }",
                    "function (k, v) { return Array.sum(v); }", options, callback);

            // Display events are run for up to 10 seconds until an error arrives. When none is
            // waiting the thread sleeps 20 ms instead of spinning.
            long end = System.currentTimeMillis() + 10_000;
            while (errors.isEmpty() && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(20);
                }
            }
            // Exactly one error, and neither results nor an output collection reported.
            assertEquals(1, errors.size());
            assertTrue(errors.get(0).getMessage().contains("mapReduce"), errors.get(0).getMessage());
            assertTrue(results.isEmpty());
        } finally {
            // The client is closed before the server, even when an assertion fails.
            client.close();
            server.shutdownNow();
        }
    }
}

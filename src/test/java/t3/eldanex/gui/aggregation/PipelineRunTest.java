package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mongodb.AggregationOptions;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCursor;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import t3.utils.mongoquery.AggregateQuery;

/**
 * A pipeline built from editor stages runs as an aggregate query, and a stage the server is too
 * old for is refused before it runs.
 */
class PipelineRunTest {

    private MongoServer server;
    private MongoClient client;
    private Connection2 connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new CommandBackend());
        // Port 0 lets the system pick a free port, so tests never collide on a fixed one; the next
        // line reads back the port actually bound.
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        connection = new Connection2(new Connection3(), client);
        connection.getDatabase("shop").getCollection("orders").insertMany(Arrays.asList(
                new Document("_id", 1).append("qty", 5), new Document("_id", 2).append("qty", 1),
                new Document("_id", 3).append("qty", 9), new Document("_id", 4).append("qty", 7)));
    }

    @AfterEach
    void stop() {
        client.close();
        server.shutdownNow();
    }

    /**
     * Keeps argument order and leaves out every stage whose isEnabled is false, as the editor does
     * when it builds the pipeline to run.
     */
    private static List<Document> pipeline(PipelineStage... stages) {
        List<Document> pipeline = new ArrayList<>();
        for (PipelineStage stage : stages) {
            if (stage.isEnabled()) {
                pipeline.add(stage.toDocument());
            }
        }
        return pipeline;
    }

    @Test
    void stagesRunInOrderAndDisabledStagesAreLeftOut() {
        // With qty 5, 1, 9, 7: $match keeps ids 1, 3, 4; $sort gives 3 (9), 4 (7), 1 (5); $limit 2
        // leaves 3, 4. Were the disabled $skip 10 kept, the result would be empty.
        List<Document> pipeline = pipeline(
                PipelineStage.create(1, "$match", "{\"qty\": {\"$gt\": 2}}", false, true, false),
                PipelineStage.create(2, "$sort", "{\"qty\": -1}", false, true, false),
                PipelineStage.create(3, "$skip", "10", false, false, false),
                PipelineStage.create(4, "$limit", "2", false, true, false));
        AggregateQuery query = AggregateQuery.of("shop", "orders", pipeline, AggregationOptions.builder().build());
        query.setConnection(connection);
        // The version check runs before getCursor, so the query is checked against this server
        // before it is sent.
        query.checkConnection(connection);

        List<Object> ids = new ArrayList<>();
        MongoCursor<?> cursor = query.getCursor();
        cursor.forEachRemaining(d -> ids.add(((Document) d).get("_id")));
        assertEquals(Arrays.asList(3, 4), ids);
    }

    @Test
    void stageNewerThanTheServerIsRefused() {
        String version = connection.getServerVersion().toVersionString();
        // orElseThrow makes the test stop at once if no operator is flagged for this server's
        // version.
        OperatorDef newer = Arrays.stream(OperatorDef.values())
                .filter(d -> d.isInCompatibleVersion(connection.getServerVersion())).findFirst().orElseThrow();
        AggregateQuery query = AggregateQuery.of("shop", "orders",
                pipeline(PipelineStage.create(1, newer.getOperatorName(), "{}", false, true, false)), null);
        // The refusal must come from checkConnection alone, without setConnection or a cursor.
        RuntimeException e = assertThrows(RuntimeException.class, () -> query.checkConnection(connection));
        // The server version is the assertion message, so a failure shows which server it ran
        // against.
        assertEquals("This query can only be executed on MongoDB server version "
                + newer.getMinMongoServerVersion().toVersionString() + " or later.", e.getMessage(), version);
    }
}

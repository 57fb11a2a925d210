package analysis.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.scheme.analysis.Analysis;
import app.scheme.analysis.FieldNode;
import app.scheme.analysis.ValueNode;
import app.selection.AnalysisRequest;
import app.selection.DocumentSelection;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;

/**
 * A schema analysis of a collection: the fields found in its documents, how often each occurs
 * and with which types; the result survives a save and load.
 */
class AnalysisRunnerTest {

    private MongoServer server;
    private MongoClient client;
    private Connection2 connection;

    @BeforeEach
    void setUp() {
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        connection = new Connection2(new Connection3(), client);
        MongoCollection<Document> people = client.getDatabase("crm").getCollection("people");
        // Of the four documents, age is in 2 (ratio 0.5) and name is in all 4 (ratio 1.0). Name
        // holds three strings and one number, so it has two types with a largest count of 3.
        people.insertOne(new Document("_id", 1).append("name", "Ann").append("age", 31));
        people.insertOne(new Document("_id", 2).append("name", "Bob").append("age", 42));
        people.insertOne(new Document("_id", 3).append("name", "Cid"));
        people.insertOne(new Document("_id", 4).append("name", 7));
    }

    @AfterEach
    void tearDown() {
        client.close();
        server.shutdownNow();
    }

    @Test
    void findsFieldsTheirShareAndTypes() {
        Analysis analysis = analyse();

        Map<String, FieldNode> fields = fields(analysis);
        assertEquals(0.5, fields.get("age").getRatio(), 1e-9);
        assertEquals(1.0, fields.get("name").getRatio(), 1e-9);
        Map<String, Long> types = fields.get("name").getChildren().stream()
                .collect(Collectors.toMap(v -> v.getType().toString(), ValueNode::getTotalCount));
        assertEquals(2, types.size());
        // The largest per-type count belongs to the three string names.
        assertEquals(3L, types.values().stream().mapToLong(Long::longValue).max().getAsLong());
    }

    @Test
    void savedResultsLoadBack(@TempDir Path dir) throws Exception {
        Analysis analysis = analyse();
        File file = dir.resolve("crm_people.3tse").toFile();

        analysis.save(file.getPath());
        Analysis loaded = Analysis.load(file.getPath());

        // After loading, the database name is expected in getFileName and the collection name in
        // getSourcePath.
        assertEquals("crm", loaded.getFileName());
        assertEquals("people", loaded.getSourcePath());
        assertEquals(fields(analysis).keySet(), fields(loaded).keySet());
        // The ratio must survive the save: 2 of the 4 documents have age.
        assertEquals(0.5, fields(loaded).get("age").getRatio(), 1e-9);
        // whole numbers stay typed Int32, not Double, in the tree of the loaded analysis too
        assertEquals("Int32", fields(loaded).get("age").getChildren().iterator().next().getType().toString());
    }

    private Analysis analyse() {
        AtomicReference<Analysis> result = new AtomicReference<>();
        // The listener's finished callback sets the result. Aborted leaves it null, which the
        // assertion below catches.
        new AnalysisRunner(AnalysisRequest.forCollection(connection, true, "crm", "people"), "{}", "{}",
                DocumentSelection.ALL_DOCS, 100, false, new AnalysisListener() {
                    @Override
                    public void finished(Analysis analysis) {
                        result.set(analysis);
                    }

                    @Override
                    public void aborted(Analysis results, String message) {
                    }

                    @Override
                    public void failed(Analysis results, String message, Throwable cause) {
                        throw new AssertionError(message, cause);
                    }
                }).run();
        assertNotNull(result.get());
        return result.get();
    }

    private static Map<String, FieldNode> fields(Analysis analysis) {
        // Fields are keyed by source name. toMap throws on a duplicate key, so two top-level
        // fields with the same source name would fail the test.
        return analysis.root.getObjectNode().getFields().stream()
                .collect(Collectors.toMap(FieldNode::getSourceName, Function.identity()));
    }
}

package t3.utils.shell.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.StatusLogger;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import t3.core.ShellSpec;
import t3.utils.codec.ValueCodec;
import t3.utils.codec.command.ShellCommand;
import t3.utils.codec.command.ShellOutput;

/**
 * Runs a small IntelliShell script in the built-in JavaScript engine against an in-memory MongoDB
 * server: it switches database, inserts and reads back through the driver, and leaves a find to
 * be handed back to the application. An array it gives (toArray, getCollectionNames) prints as its elements.
 */
class JavaScriptShellEngineTest {

    private MongoServer server;
    private MongoClient client;
    private JavaScriptShellEngine engine;

    @BeforeEach
    void setUp() throws Exception {
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        engine = new JavaScriptShellEngine(new Connection2(new Connection3(), client), "test shell", null,
                new ShellSpec(null, true, false, false, true), () -> null);
        engine.execute(new StatusLogger() {
            @Override
            public String getContext() {
                return "test shell";
            }

            @Override
            public void log(String message, boolean error, Throwable throwable, boolean showError) {
                assertFalse(error, message);
            }

            @Override
            public void write(String message) {
            }

            @Override
            public void flush() {
            }
        });
    }

    @AfterEach
    void tearDown() {
        engine.shutdown(true);
        client.close();
        server.shutdownNow();
    }

    @Test
    void runsScriptOnTheConnection() {
        List<String> errors = new ArrayList<>();
        ShellOutput output = engine.execute(new ShellCommand(String.join("\n",
                "use shop",
                "db.orders.insertOne({item: \"pen\", qty: NumberInt(2)})",
                "print(db.orders.find({item: \"pen\"}).toArray().length)",
                "print(db.orders.count() + db.orders.count({item: \"ink\"}))",
                "db.orders.find({qty: {$gt: 1}}).limit(5)")),
                text -> { }, () -> false, (title, message, e) -> errors.add(message));

        assertTrue(errors.isEmpty(), errors.toString());
        assertEquals("shop", engine.getDatabaseName());
        assertEquals("switched to db shop\n1\n1\n", output.getText());
        Document stored = client.getDatabase("shop").getCollection("orders").find().first();
        assertNotNull(stored);
        assertEquals(2, stored.get("qty"));
        assertEquals(new Document("find", "orders").append("filter", new Document("qty", new Document("$gt", 1)))
                .append("projection", new Document()).append("limit", 5).append("$db", "shop"),
                output.getRedirectQuery());
    }

    @Test
    void countsWhatTheAggregationGives() {
        ShellOutput output = engine.execute(new ShellCommand("db.rafts.insertMany([{n: 1}, {n: 2}, {n: 3}]);"
                + " print(db.rafts.aggregate([{$match: {n: {$gt: 1}}}]).count())"),
                text -> { }, () -> false, (title, message, e) -> { });

        assertEquals("2\n", output.getText());
    }

    @Test
    void printsArraysAsTheirElements() {
        ShellOutput output = engine.execute(new ShellCommand(
                "db.rafts.insertMany([{n: 1}, {n: 2}, {n: 3}]); db.rafts.find({}).toArray()"),
                text -> { }, () -> false, (title, message, e) -> { });
        MongoDatabase database = client.getDatabase(engine.getDatabaseName());
        List<Document> stored = database.getCollection("rafts").find().into(new ArrayList<>());

        assertEquals(3, stored.size());
        assertEquals(ValueCodec.formatValue(stored) + "\n", output.getText());
        assertEquals(ValueCodec.formatValue(database.listCollectionNames().into(new ArrayList<>())) + "\n",
                engine.execute(new ShellCommand("db.getCollectionNames()"), text -> { }, () -> false,
                        (title, message, e) -> { }).getText());
    }
}

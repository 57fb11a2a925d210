package app.capture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.change.update.DocumentJsonConverter;
import app.change.update.SetFieldConverter;
import app.history.pool.DatabaseKey;
import app.history.pool.DatabaseRegistry;
import app.restore.worker.DeleteDocumentCursor;
import app.restore.worker.UpdateDocumentCursor;
import app.secure.store.SecureStore;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;

/**
 * A field update captured before it runs is kept in the local history store, and the history
 * gives the document back as it was before the update.
 */
class CollectionHistoryTest {

    private static final Document QUERY = new Document("_id", 1);
    private static final Document ORIGINAL = new Document("_id", 1).append("status", "new").append("qty", 3);

    @TempDir
    static Path home;

    private MongoServer server;
    private MongoClient client;
    private Connection2 connection;
    private MongoCollection<Document> orders;

    @BeforeEach
    void start() {
        // The history folder lives under the user's settings folder.
        System.setProperty("user.home", home.toString());
        server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        connection = new Connection2(new Connection3(), client);
        orders = connection.getDatabase("shop").getCollection("orders");
        orders.insertOne(ORIGINAL);
    }

    @AfterEach
    void stop() {
        DatabaseRegistry.closeAll();
        client.close();
        server.shutdownNow();
    }

    @Test
    void updateIsRecordedAndRestored() throws Exception {
        CaptureId id = updateStatus();
        assertEquals("sent", orders.find(QUERY).first().getString("status"));

        try (UpdateDocumentCursor history = openHistory(id)) {
            assertEquals(List.of(ORIGINAL), history.nextBatch(1000));
        }
    }

    @Test
    void deletedDocumentIsRecordedAndRestored() throws Exception {
        CaptureContext context = capture(ActionType.Delete, null);
        new CaptureTask(context, new DocumentJsonConverter(context)).run();
        assertCaptured(context);
        orders.deleteOne(QUERY);

        SecureStore store = new SecureStore(new DatabaseKey(connection, "shop"));
        try (DeleteDocumentCursor history = new DeleteDocumentCursor(store, "orders", context.getId())) {
            history.init();
            assertEquals(List.of(ORIGINAL), history.nextBatch(1000));
        }
    }

    @Test
    void entryWithoutStoredChangesHasNothingToRestore() throws Exception {
        updateStatus();

        try (UpdateDocumentCursor history = openHistory(CaptureId.ofNanos(1))) {
            assertFalse(history.hasNext());
        }
    }

    /**
     * Captures an update of the order's status, as CaptureManager.start runs it before the
     * documents view sends the update, then runs the update; returns the history entry's id.
     */
    private CaptureId updateStatus() throws Exception {
        Document update = new Document("$set", new Document("status", "sent"));
        CaptureContext context = capture(ActionType.Update, update);
        new CaptureTask(context, new SetFieldConverter(context)).run();
        assertCaptured(context);
        orders.updateOne(QUERY, update);
        return context.getId();
    }

    /**
     * Builds the capture context of an action on the order as the documents view does, with the id
     * and future that CaptureManager.start gives it.
     */
    private CaptureContext capture(ActionType actionType, Document update) {
        return new CaptureBuilder()
                .withConnection(connection)
                .withDatabaseName("shop")
                .withCollectionName("orders")
                .withActionType(actionType)
                .withUpdateType(UpdateType.FieldUpdate)
                .withReadOnly(false)
                .withQuery(QUERY)
                .withUpdate(update)
                .build()
                .withId(new CaptureId())
                .withFuture(new CompletableFuture<CaptureResult>());
    }

    private static void assertCaptured(CaptureContext context) throws Exception {
        CaptureResult captured = (CaptureResult) context.getFuture().get(30, TimeUnit.SECONDS);
        assertFalse(captured.hasError(), String.valueOf(captured.getError()));
        assertEquals(1, captured.getProcessedCount());
    }

    /**
     * Opens the history entry as the restore job does; the cursor gives each changed document as
     * it was before the change.
     */
    private UpdateDocumentCursor openHistory(CaptureId id) throws Exception {
        SecureStore store = new SecureStore(new DatabaseKey(connection, "shop"));
        UpdateDocumentCursor cursor = new UpdateDocumentCursor(store, connection, "shop", "orders", id);
        cursor.init();
        return cursor;
    }
}

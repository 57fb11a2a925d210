package app.capture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.history.pool.DatabaseKey;
import app.history.pool.DatabaseRegistry;
import app.restore.key.DocumentKey;
import app.restore.key.KeySet;
import app.restore.worker.RestoreJob;
import app.restore.worker.UpdateDocumentCursor;
import app.secure.store.SecureStore;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.docsview.DocsViewControllerMongo;
import t3.utils.codec.DocumentConverter;

/**
 * A field update or a delete captured before it runs is kept in the local history store, and the
 * history tab's restore writes the document back as it was before; over a document that still
 * exists, only when the user chooses to overwrite it.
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
        server = new MongoServer(new CommandBackend());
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

        // The changed document still exists, so the user chooses to overwrite it.
        KeySet overwrite = KeySet.create();
        overwrite.add(DocumentKey.of(1));
        restore(id, ActionType.Update, overwrite);
        assertEquals(ORIGINAL, orders.find(QUERY).first());
    }

    @Test
    void restoreOverTheChangedDocumentFailsUnlessOverwriteIsChosen() throws Exception {
        CaptureId id = updateStatus();

        assertThrows(ExecutionException.class, () -> restore(id, ActionType.Update, KeySet.create()));
        assertEquals("sent", orders.find(QUERY).first().getString("status"));
    }

    @Test
    void deletedDocumentIsRecordedAndRestored() throws Exception {
        CaptureContext context = capture(ActionType.Delete, null);
        orders.deleteOne(QUERY);

        restore(context.getId(), ActionType.Delete, KeySet.create());
        assertEquals(ORIGINAL, orders.find(QUERY).first());
    }

    @Test
    void editedDocumentIsRecordedAndRestored() throws Exception {
        orders.updateOne(QUERY, new Document("$set", new Document("sub", new Document("a", 1))));
        Document before = orders.find(QUERY).first();
        // Edit Document... changed a field of a subdocument and added one: captured as the
        // controller's updateDocumentFromJson does, with the document before and after the edit.
        Document update = new Document("$set", new Document("sub.a", 2).append("sub.b", 1));
        CaptureContext context = new CaptureBuilder().withConnection(connection).withDatabaseName("shop")
                .withCollectionName("orders").withActionType(ActionType.Update).withUpdateType(UpdateType.Some)
                .withFieldPair(new FieldPair(DocumentConverter.toStrictObject(before), DocumentConverter.toStrictObject(
                        Document.parse("{_id: 1, status: 'new', qty: 3, sub: {a: 2, b: 1}}"))))
                .withReadOnly(false).withQuery(QUERY).withUpdate(update).build();
        CaptureResult captured = new CaptureManager().start(context).get(30, TimeUnit.SECONDS);
        assertEquals(1, captured.getProcessedCount(), String.valueOf(captured.getError()));
        orders.updateOne(QUERY, update);

        KeySet overwrite = KeySet.create();
        overwrite.add(DocumentKey.of(1));
        restore(context.getId(), ActionType.Update, overwrite);
        assertEquals(before, orders.find(QUERY).first());
    }

    @Test
    void nestedFieldIsRestoredAtItsLevelAfterItsParentWasRemoved() throws Exception {
        orders.updateOne(QUERY, new Document("$set", new Document("sub", new Document("a", 1))));
        Document update = new Document("$set", new Document("sub.a", 2));
        CaptureContext context = capture(ActionType.Update, update);
        orders.updateOne(QUERY, update);
        orders.updateOne(QUERY, new Document("$unset", new Document("sub", "")));

        KeySet overwrite = KeySet.create();
        overwrite.add(DocumentKey.of(1));
        restore(context.getId(), ActionType.Update, overwrite);
        assertEquals(new Document(ORIGINAL).append("sub", new Document("a", 1)), orders.find(QUERY).first());
    }

    @Test
    void pushOntoAMissingArrayIsRecordedAndRestored() throws Exception {
        Document update = new Document("$push", new Document("tags", "gift"));
        CaptureContext context = new CaptureBuilder().withConnection(connection).withDatabaseName("shop")
                .withCollectionName("orders").withActionType(ActionType.Update).withUpdateType(UpdateType.ArrayFieldInsert)
                .withReadOnly(false).withQuery(QUERY).withUpdate(update).build();
        CaptureResult captured = new CaptureManager().start(context).get(30, TimeUnit.SECONDS);
        assertFalse(captured.hasError(), String.valueOf(captured.getError()));
        orders.updateOne(QUERY, update);

        KeySet overwrite = KeySet.create();
        overwrite.add(DocumentKey.of(1));
        restore(context.getId(), ActionType.Update, overwrite);
        assertEquals(ORIGINAL, orders.find(QUERY).first());
    }

    @Test
    void entryWithoutStoredChangesHasNothingToRestore() throws Exception {
        updateStatus();

        try (UpdateDocumentCursor history = openHistory(CaptureId.ofNanos(1))) {
            assertFalse(history.hasNext());
        }
    }

    /**
     * Captures an update of the order's status before the documents view sends it, then runs the
     * update; returns the history entry's id.
     */
    private CaptureId updateStatus() throws Exception {
        Document update = new Document("$set", new Document("status", "sent"));
        CaptureContext context = capture(ActionType.Update, update);
        orders.updateOne(QUERY, update);
        return context.getId();
    }

    /**
     * Captures an action on the order as the documents view does once history is on (the gate in
     * CaptureManager.capture needs an active licence): CaptureManager.start records the document.
     */
    private CaptureContext capture(ActionType actionType, Document update) throws Exception {
        CaptureContext context = new CaptureBuilder()
                .withConnection(connection)
                .withDatabaseName("shop")
                .withCollectionName("orders")
                .withActionType(actionType)
                .withUpdateType(UpdateType.FieldUpdate)
                .withReadOnly(false)
                .withQuery(QUERY)
                .withUpdate(update)
                .build();
        CaptureResult captured = new CaptureManager().start(context).get(30, TimeUnit.SECONDS);
        assertFalse(captured.hasError(), String.valueOf(captured.getError()));
        assertEquals(1, captured.getProcessedCount());
        return context;
    }

    /**
     * Restores the history entry as the history tab does, through the restore job and the
     * application's documents-view controller; waits until the restore has ended.
     */
    private void restore(CaptureId id, ActionType actionType, KeySet overwrite) throws Exception {
        // Only the copy job uses the controller's exporter.
        DocsViewControllerMongo docsView = new DocsViewControllerMongo(null);
        new RestoreJob(() -> docsView, connection, "shop")
                .restore("orders", overwrite, KeySet.create(), KeySet.create(), id, actionType)
                .get(30, TimeUnit.SECONDS);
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

package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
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

import app.utils.QueryResult;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.document.Document2;
import app.utils.document.FieldType;
import t3.utils.codec.DocumentConverter;

/**
 * The documents-view controller, as the application controller creates it, reads a page of a
 * collection into a view and writes the view's edits back: a changed value, a renamed key and a
 * new document; a read-only view's edit is refused.
 */
class DocsViewControllerMongoTest {

    private MongoServer server;
    private MongoClient client;
    private Connection2 connection;
    private MongoCollection<Document> orders;
    /** What the view was told: a shown page, a finished task or an error. */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @TempDir
    static Path home;

    @BeforeEach
    void start() {
        // The settings and the history the controller reads live under the user's settings folder.
        System.setProperty("user.home", home.toString());
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        connection = new Connection2(new Connection3(), client);
        orders = connection.getDatabase("shop").getCollection("orders");
        for (int i = 1; i <= 5; i++) {
            orders.insertOne(new Document("_id", i).append("item", "item" + i).append("qty", i));
        }
    }

    @AfterEach
    void stop() {
        client.close();
        server.shutdownNow();
    }

    @Test
    void readsAPageAndWritesEditsBack() throws Exception {
        // Only the copy job uses the controller's exporter.
        DocsViewControllerMongo controller = new DocsViewControllerMongo(null);
        DocumentViewer view = view();

        // Sorted by _id over ids 1 to 5, the page of two after two gives ids 3 and 4.
        controller.runQuery(connection, "shop", "orders", "{}", "{}", "{_id: 1}", 0, 0, false, null, 2, 2, view);
        QueryResult page = (QueryResult) next();
        // The page must reach the view before the task is reported done.
        assertEquals("done", next());
        List<Object> ids = new ArrayList<>();
        page.getDocuments().forEach(d -> ids.add(d.getValue("_id")));
        assertEquals(List.of(3, 4), ids);

        Document2 third = page.getDocuments().get(0);
        assertTrue(controller.updateFieldValue(connection, "shop", "orders", view, third.getField("qty"), FieldType.NUMBER_INT, 30));
        assertEquals("done", next());
        assertTrue(controller.renameField(connection, "shop", "orders", view, third.getField("item"), "name"));
        assertEquals("done", next());
        // The edit set qty to 30, and the rename moved the value of item to name.
        assertEquals(new Document("_id", 3).append("qty", 30).append("name", "item3"), orders.find(new Document("_id", 3)).first());

        controller.saveDocument(connection, "shop", "orders",
                DocumentConverter.toStrictObject(new Document("_id", 6).append("item", "item6")), (error, doc) -> events.add(error));
        long deadline = System.currentTimeMillis() + 10_000;
        // The wait ends when the document appears, the callback reports, or 10 s pass.
        while (orders.countDocuments(new Document("_id", 6)) == 0 && events.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // If the save failed, the message shows what the callback reported.
        assertEquals(new Document("_id", 6).append("item", "item6"), orders.find(new Document("_id", 6)).first(), String.valueOf(events.peek()));
    }

    @Test
    void readOnlyViewRefusesAnEdit() throws Exception {
        // The check always answers read-only, so every edit must be refused.
        DocsViewControllerMongo controller = new DocsViewControllerMongo(null).withReadOnlyCheck(() -> true);
        Document2 first = DocumentConverter.toStrictObject(orders.find(new Document("_id", 1)).first());

        controller.updateFieldValue(connection, "shop", "orders", view(), first.getField("qty"), FieldType.NUMBER_INT, 10);
        assertInstanceOf(DocsViewException.class, events.poll(10, TimeUnit.SECONDS));
        // The refused edit leaves qty at its inserted 1.
        assertEquals(1, orders.find(new Document("_id", 1)).first().get("qty"));
    }

    /** The next thing the view was told; an error fails the test. */
    private Object next() throws Exception {
        Object event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull(event, "the view was told nothing");
        if (event instanceof Throwable) {
            throw new AssertionError("the view was shown an error", (Throwable) event);
        }
        return event;
    }

    /** A documents view that runs its UI work at once and keeps what it is shown. */
    private DocumentViewer view() {
        return (DocumentViewer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DocumentViewer.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        // UI work runs inline on the calling thread, so events keep the order in
                        // which they were raised.
                        case "asyncExecOnUiThread" -> ((Runnable) args[0]).run();
                        case "hasState" -> { return true; }
                        case "showResult" -> events.add(args[0]);
                        case "taskCompleted" -> events.add("done");
                        // These calls carry the error as their last argument.
                        case "showError", "showErrorDetails", "reportError", "revertField" -> events.add(args[args.length - 1]);
                        default -> { }
                    }
                    // Methods returning boolean answer false; all others get null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
    }
}

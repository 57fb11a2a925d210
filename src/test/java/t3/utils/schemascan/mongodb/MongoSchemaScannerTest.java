package t3.utils.schemascan.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.document.Document2;
import app.utils.document.ObjectField;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.schema.ScanCallback;
import t3.utils.store.SortOrder;

/**
 * The live scan reads each document of the collection into one schema; a full scan also takes in
 * the fields of the documents inside arrays.
 */
class MongoSchemaScannerTest {

    @Test
    @SuppressWarnings("deprecation")
    void fullLiveScanTakesInTheFieldsInsideArrays() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            client.getDatabase("shop").getCollection("orders")
                    .insertOne(new Document("items", List.of(new Document("sku", "A1"))));
            Document2 result = new Document2();
            AtomicReference<Document2> seen = new AtomicReference<>();
            CountDownLatch ended = new CountDownLatch(1);
            ScanCallback callback = new ScanCallback() {
                public void notifyStart(boolean running) {
                    if (!running) {
                        ended.countDown();
                    }
                }

                public void notifyEnd(boolean aborted) {
                }

                public boolean awaitResult() {
                    return false;
                }

                public void onResult(Document2 schema) {
                    seen.set(schema);
                }

                public Object getResult() {
                    return result;
                }

                public boolean isDone() {
                    return true;
                }
            };
            MongoSchemaScanner scanner = new MongoSchemaScanner();
            scanner.scanFields(new Connection2(new Connection3(), client), "shop", "orders", true, callback, null, 0,
                    SortOrder.FIRST_ENTRIES);

            assertTrue(ended.await(15, TimeUnit.SECONDS));
            assertEquals(1, scanner.scanCount);
            ObjectField items = (ObjectField) seen.get().getChild("items");
            assertTrue(((ObjectField) items.getChild("0")).hasChild("sku"));
        } finally {
            server.shutdownNow();
        }
    }
}

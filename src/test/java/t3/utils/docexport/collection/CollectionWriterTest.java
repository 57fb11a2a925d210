package t3.utils.docexport.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import t3.utils.codec.DocumentConverter;
import t3.utils.export.InsertionMode;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;

/**
 * A collection exported in the collection format: its documents are written into the target
 * collection, and a second export over the same target replaces them instead of duplicating; each
 * document counts once, as written or as skipped.
 */
class CollectionWriterTest {

    private MongoServer server;
    private MongoClient client;
    private Connection2 connection;

    @BeforeEach
    void setUp() {
        // An in-memory server bound to port 0 takes a free port, so no database has to be running.
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        // The port is read back only after bind, once the server has one.
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        connection = new Connection2(new Connection3(), client);
        MongoCollection<Document> orders = client.getDatabase("shop").getCollection("orders");
        for (int i = 1; i <= 3; i++) {
            orders.insertOne(new Document("_id", i).append("item", "item" + i).append("qty", i * 10));
        }
    }

    @AfterEach
    void tearDown() {
        client.close();
        // The client is closed before the server shuts down, so it is not left connected to a dead
        // port.
        server.shutdownNow();
    }

    @Test
    void writesTheCollectionIntoTheTarget() throws Exception {
        // Upserted at first, replaced then: each document counts once
        assertEquals(3, export(InsertionMode.OVERWRITE_EXISTING).getWritten());
        // Running OVERWRITE_EXISTING twice must still leave exactly three documents in the target,
        // as checked below.
        assertEquals(3, export(InsertionMode.OVERWRITE_EXISTING).getWritten());

        MongoCollection<Document> target = client.getDatabase("backup").getCollection("orders");
        List<Document> copied = target.find().sort(new Document("_id", 1)).into(new ArrayList<>());
        assertEquals(3, copied.size());
        // Both sides are sorted by _id because find gives no guaranteed order.
        assertEquals(client.getDatabase("shop").getCollection("orders").find().sort(new Document("_id", 1)).into(new ArrayList<>()), copied);

        // With _id 2 removed, SKIP writes that one back and skips 1 and 3: written 1, skipped 2,
        // count 3.
        target.deleteOne(new Document("_id", 2));
        WriteProgress skip = export(InsertionMode.SKIP);
        assertEquals(List.of(1L, 2L, 3L), List.of(skip.getWritten(), skip.getSkipped(), target.countDocuments()));
    }

    private WriteProgress export(InsertionMode mode) throws Exception {
        WriteProgress progress = new WriteProgress();
        // The target is database "backup", collection "orders", beside the source collection
        // shop.orders.
        CollectionWriter writer = new CollectionWriter(connection, "backup", "orders", mode);
        writer.open();
        for (Document doc : client.getDatabase("shop").getCollection("orders").find()) {
            writer.write(DocumentConverter.toStrictObject(doc), progress);
        }
        // Flush also takes the progress, so writes it sends still get counted before close.
        writer.flush(progress);
        writer.close();
        return progress;
    }
}

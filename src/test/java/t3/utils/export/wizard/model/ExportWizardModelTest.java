package t3.utils.export.wizard.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.format.ExportUnitFactory;
import t3.utils.export.format.ExportUnitRunner;
import t3.utils.export.node.FindQuerySource;

/**
 * Exporting a view's find query (the source its export wizard hands to the export editor) runs it
 * again with its filter, sort, skip and limit, and writes what it finds.
 */
class ExportWizardModelTest {

    @TempDir
    Path dir;

    private MongoServer server;
    private MongoClient client;

    @BeforeEach
    void setUp() {
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        for (int i = 1; i <= 6; i++) {
            // Ids 1 to 6, with even true for 2, 4 and 6.
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", i).append("even", i % 2 == 0));
        }
    }

    @AfterEach
    void tearDown() {
        // The client is closed before the server it connects to is shut down.
        client.close();
        server.shutdownNow();
    }

    @Test
    void exportsWhatTheQueryFinds() throws Exception {
        // The evens sorted by _id descending give 6, 4, 2. Skipping 1 and limiting to 2 leaves 4
        // and 2, which the assertions expect.
        FindQuerySource source = new FindQuerySource(client, "shop", "orders", "{even: true}", "", "{_id: -1}", 1, 2, 0, null);

        Path csv = dir.resolve("orders.csv");
        // run returns the number of documents written.
        assertEquals(2, ExportUnitRunner.run(ExportUnitFactory.createUnit(source, ExportFormat.CSV), csv));
        // The header comes from the field names, followed by one line per document in query order.
        assertEquals(List.of("_id,even", "4,true", "2,true"), Files.readAllLines(csv, StandardCharsets.UTF_8));
    }
}

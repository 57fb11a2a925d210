package t3.utils.export.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.docexport.ExportContainerResolver;
import t3.utils.docexport.collection.ExportQueryResult;
import t3.utils.docexport.collection.WriteProgress;
import t3.utils.export.ContainerKey;
import t3.utils.export.DumpFormat;
import t3.utils.export.ExportRunSettings;
import t3.utils.export.node.CollectionSource;
import t3.utils.export.selection.ExportSource;
import t3.utils.pylo.export.QueryResultSet;
import t3.utils.pylo.export.ResultCursor;

/**
 * A collection exported by a JSON export unit into a file, as an array: the file holds every
 * document of the collection.
 */
class JsonExportFormatTest {

    @Test
    void writesTheCollectionToTheFile(@TempDir Path dir) throws Exception {
        // The export keeps its incremental-run registry under the user's settings folder.
        System.setProperty("user.home", dir.toString());
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            MongoCollection<Document> orders = client.getDatabase("shop").getCollection("orders");
            for (int i = 1; i <= 3; i++) {
                orders.insertOne(new Document("_id", i).append("item", "item" + i).append("tags", List.of("a", "b")));
            }
            Path file = dir.resolve("orders.json");
            JsonExportFormat unit = new JsonExportFormat();
            unit.setFormat(DumpFormat.JSON_MONGO_SHELL);
            unit.setExportAsArray(true);
            unit.setSource(new CollectionSource(client, "shop", "orders"));
            unit.setTarget(new ExportSource(ContainerKey.keyOf(file.toString())));

            ExportQueryResult sink = unit.buildQueryResult(unit.getTarget(), new ExportContainerResolver());
            WriteProgress progress = new WriteProgress();
            sink.open();
            for (Object pair : unit.runExport(null, new ExportRunSettings(), false, false)) {
                QueryResultSet documents = (QueryResultSet) ((Pair) pair).getValue();
                documents.prepare(message -> { });
                ResultCursor cursor = documents.openCursor();
                while (cursor.hasNext()) {
                    sink.write(cursor.next(), progress);
                }
                documents.close();
            }
            sink.flush(progress);
            sink.close();

            List<Document> written = new ArrayList<>();
            Document.parse("{\"d\": " + Files.readString(file) + "}").getList("d", Document.class).forEach(written::add);
            assertEquals(orders.find().into(new ArrayList<>()), written);
        } finally {
            server.shutdownNow();
        }
    }
}

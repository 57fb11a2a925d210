package t3.schema.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import analysis.engine.AnalysisListener;
import analysis.engine.AnalysisRunner;
import app.scheme.analysis.Analysis;
import app.selection.AnalysisRequest;
import app.selection.DocumentSelection;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;

/**
 * The schema of an analysed collection exported as CSV: one row per field with its share of the
 * documents and its types.
 */
class CsvReportWriterTest {

    @Test
    void writesARowPerField(@TempDir Path dir) throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            MongoCollection<Document> people = client.getDatabase("crm").getCollection("people");
            people.insertOne(new Document("_id", 1).append("name", "Ann").append("age", 31));
            // name is a string in one document and Int32 in the other. age is in only one of the
            // two documents, giving a share of 1/2 = 0.5 and a count of 1.
            people.insertOne(new Document("_id", 2).append("name", 7));
            Analysis analysis = analyse(new Connection2(new Connection3(), client));

            Display display = Display.getDefault();
            File file = dir.resolve("people.csv").toFile();
            // The display is pumped while waiting, so work the writer posts to the UI thread can
            // run instead of blocking the wait.
            CompletableFuture<?> written = new CsvReportWriter(analysis).write(file, text -> { });
            while (!written.isDone()) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            // Rethrows a failed write as an ExecutionException.
            written.get();

            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            assertEquals("name,global_probability,total_count,kind,field_type,comments", lines.get(0));
            // The header plus one row each for _id, name and age.
            assertEquals(4, lines.size());
            // whole numbers keep their own number type
            assertTrue(lines.stream().anyMatch(l -> l.startsWith("age,0.5,1,field,Int32,")), lines.toString());
            // The type list contains a comma, so it is quoted. The comments column is empty.
            assertTrue(lines.stream().anyMatch(l -> l.equals("name,1.0,2,field,\"[String,Int32]\",")), lines.toString());
        } finally {
            server.shutdownNow();
        }
    }

    /**
     * run completes before returning. The result stays null if the analysis is aborted, and a
     * failure throws.
     */
    private static Analysis analyse(Connection2 connection) {
        AtomicReference<Analysis> result = new AtomicReference<>();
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
        return result.get();
    }
}

package analysis;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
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
 * "Generate documentation" of the Schema Explorer in Word format: the analysed collection's
 * fields become headed sections with their chart images in a .docx file.
 */
class WordReportTest {

    @Test
    void writesFieldSectionsWithCharts(@TempDir Path dir) throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        // Port 0 lets the system pick a free port, which is read back on the next line.
        server.bind("127.0.0.1", 0);
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            MongoCollection<Document> people = client.getDatabase("crm").getCollection("people");
            // Only "visits" is zero in one document and set in both, so its summary is min 0, max
            // 4, average (0+4)/2 = 2.0, one zero. Bob has no age.
            people.insertOne(new Document("_id", 1).append("name", "Ann").append("age", 31).append("visits", 0));
            people.insertOne(new Document("_id", 2).append("name", "Bob").append("visits", 4));
            Analysis analysis = analyse(new Connection2(new Connection3(), client));

            Display display = Display.getDefault();
            Shell shell = new Shell(display);
            File file = dir.resolve("people.docx").toFile();
            List<String> progress = new ArrayList<>();
            // Progress messages are collected so the last assertion can check for the saving step.
            CompletableFuture<?> written = new AnalysisManager(null)
                    .exportWithProgress(shell, analysis, file.getPath(), progress::add);
            long deadline = System.currentTimeMillis() + 60_000;
            // SWT events are pumped on this thread until the export ends or 60 s pass. The loop
            // sleeps briefly only when no event was waiting.
            while (!written.isDone() && System.currentTimeMillis() < deadline) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            // get() rethrows a failure of the export here, so the test fails on it instead of on a
            // missing file.
            written.get();
            shell.dispose();

            try (ZipFile docx = new ZipFile(file)) {
                String body = new String(docx.getInputStream(docx.getEntry("word/document.xml")).readAllBytes(),
                        StandardCharsets.UTF_8);
                // a well-formed part, or Word refuses the file
                DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
                assertTrue(body.contains("crm.people"), body);
                // Either form is accepted because the apostrophes may be written escaped in the
                // XML.
                assertTrue(body.contains("Field &apos;age&apos;") || body.contains("Field 'age'"), body);
                assertTrue(body.contains("<w:pStyle w:val=\"Heading1\"/>"), body);
                // the value summary under the field's chart: minimum, maximum, average, zeros
                String text = body.replaceAll("<[^>]+>", "").replaceAll("\\s+", " ");
                assertTrue(text.contains("always between 0.0 and 4.0, with an average of 2.0. There are 1 entries"
                        + " with a zero Value."), text);
                assertTrue(docx.stream().anyMatch(e -> e.getName().startsWith("word/media/chart")),
                        "the charts are embedded as images");
            }
            assertTrue(progress.stream().anyMatch(p -> p.startsWith("Saving document")), progress.toString());
        } finally {
            // The finally block stops the server even when an assertion fails. The client is
            // already closed by the try-with-resources.
            server.shutdownNow();
        }
    }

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
                        // Throwing makes a failed analysis fail the test. An aborted one leaves
                        // the result null.
                        throw new AssertionError(message, cause);
                    }
                }).run();
        return result.get();
    }
}

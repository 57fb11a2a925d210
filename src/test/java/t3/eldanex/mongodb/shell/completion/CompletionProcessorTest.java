package t3.eldanex.mongodb.shell.completion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.HelpEntry;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import t3.utils.mongo.context.api.CompletionSource;

/**
 * Content assist of the shell editor offers the server's collections after {@code db.} and the
 * collection methods after {@code db.<collection>.}.
 */
class CompletionProcessorTest {

    private MongoServer server;
    private MongoClient client;
    private CompletionProcessor processor;

    @BeforeEach
    void start() {
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Connection2 connection = new Connection2(new Connection3(), client);
        connection.getDatabase("shop").createCollection("orders");
        // A hyphenated name is not a JavaScript identifier, so it is completed as
        // getCollection("...").
        connection.getDatabase("shop").createCollection("order-lines");
        connection.getDatabase("shop").createCollection("users");
        CompletionSource source = new CompletionSource() {
            @Override
            public String getDatabaseName() {
                return "shop";
            }

            @Override
            public List<HelpEntry> getEntries() {
                return List.of(new HelpEntry("printjson", "shell-helper"));
            }
        };
        processor = new CompletionProcessor(new CompletionContext(new ShellMetadata(() -> connection), source),
                true, () -> 0);
    }

    @AfterEach
    void stop() {
        client.close();
        server.shutdownNow();
    }

    /** Applies each proposal for the end of the text to a copy of it. */
    private List<String> complete(String text) {
        IDocument document = new Document(text);
        // The viewer answers only getDocument. Every other method returns null, which throws if
        // the processor calls a method with a primitive result.
        ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ITextViewer.class},
                (proxy, method, args) -> method.getName().equals("getDocument") ? document : null);
        List<String> results = new ArrayList<>();
        for (ICompletionProposal proposal : processor.computeCompletionProposals(viewer, text.length())) {
            // Each proposal is applied to a fresh copy, so the results do not build on each other.
            IDocument copy = new Document(text);
            proposal.apply(copy);
            results.add(copy.get());
        }
        return results;
    }

    @Test
    void collectionsOfTheScriptDatabaseFollowDb() {
        List<String> results = complete("x = 1;\ndb.or");
        // Only names starting with "or" are offered, so users is left out. The text before db. is
        // kept.
        assertEquals(List.of("x = 1;\ndb.getCollection(\"order-lines\")", "x = 1;\ndb.orders"), results);
    }

    @Test
    void collectionMethodsFollowACollection() {
        List<String> results = complete("db.getCollection(\"order-lines\").fin");
        assertTrue(results.contains("db.getCollection(\"order-lines\").find({})"), results.toString());
        assertTrue(results.stream().allMatch(r -> r.startsWith("db.getCollection(\"order-lines\").find")),
                results.toString());
    }

    @Test
    void otherTargetsAndStatementStartsAreNotCollections() {
        // Only the db. prefix names the script database.
        assertEquals(List.of(), complete("mydb.or"));
        // At a statement start the source's help entries are offered, and no collections.
        assertEquals(List.of("printjson"), complete("pri"));
    }
}

package t3.eldanex.mongodb.sql.completion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import org.bson.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import t3.utils.sql.mongo.session.SessionOptions;
import t3.utils.sql.mongo.session.SqlSessionManager;

/**
 * The SQL editor proposes, for the word before the caret, the fields of the current collection
 * (nested ones dotted), the collections of the database and the keywords.
 */
class SqlProposalProviderTest {

    private MongoServer server;
    private MongoClient client;
    private Connection2 connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        connection = new Connection2(new Connection3(), client);
        // Fields are the union over the documents: qty, customer with nested city, and currency.
        connection.getDatabase("shop").getCollection("orders").insertMany(Arrays.asList(
                new Document("_id", 1).append("qty", 5).append("customer", new Document("city", "Oslo")),
                new Document("_id", 2).append("currency", "EUR")));
        connection.getDatabase("shop").getCollection("customers").insertOne(new Document("_id", 1));
    }

    @AfterEach
    void stop() {
        client.close();
        server.shutdownNow();
    }

    private static List<String> propose(SqlProposalProvider provider, String text) {
        IDocument document = new org.eclipse.jface.text.Document(text);
        ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(ITextViewer.class.getClassLoader(),
                new Class<?>[] {ITextViewer.class}, (proxy, method, args) ->
                        method.getName().equals("getDocument") ? document : null);
        // The caret is at the end, so the last word is the one completed.
        ICompletionProposal[] proposals = provider.computeCompletionProposals(viewer, text.length());
        return Arrays.stream(proposals).map(ICompletionProposal::getDisplayString).toList();
    }

    @Test
    void proposesFieldsCollectionsAndKeywordsForTheWordBeforeTheCaret() {
        SqlSessionManager session = new SqlSessionManager(new SessionOptions(connection, "shop", "orders"));
        SqlProposalProvider provider = new SqlProposalProvider(new SqlCompletionContext(session), true);

        // The order is fields, then collections, then keywords. The prefix "c" matches COUNT
        // regardless of case, and qty is left out.
        assertEquals(List.of("customer", "customer.city", "currency", "customers", "COUNT"),
                propose(provider, "select * from orders where c"));
        // A dotted word matches nested paths only.
        assertEquals(List.of("customer.city"), propose(provider, "select customer.ci"));
        // No field starts with "or", so only the collection and the keywords remain.
        assertEquals(List.of("orders", "OR", "ORDER BY"), propose(provider, "select * from or"));
    }
}

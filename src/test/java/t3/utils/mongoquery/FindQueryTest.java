package t3.utils.mongoquery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;

/**
 * A find query's own filter, sort, skip and limit define its results; the page window set with
 * setSkip and setLimit is read within them and never past the query's limit.
 */
class FindQueryTest {

    private MongoServer server;
    private MongoClient client;
    private Connection2 connection;

    @BeforeEach
    void setUp() {
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        connection = new Connection2(new Connection3(), client);
        for (int i = 1; i <= 6; i++) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", i).append("even", i % 2 == 0));
        }
    }

    @AfterEach
    void tearDown() {
        client.close();
        server.shutdownNow();
    }

    @Test
    void pagesWithinTheQueryLimit() throws Exception {
        // Results of the query: 5, 4, 3 (sorted down, one skipped, at most three).
        FindQuery query = FindQuery.create(connection, "shop", "orders")
                .withFilterAndProjection("{}", "")
                .withSort("{_id: -1}")
                .withSkip(1)
                .withLimit(3);
        assertEquals(3, query.getCount());

        assertEquals(List.of(5, 4), page(query, 0, 2));
        assertEquals(List.of(3), page(query, 2, 2));
        assertEquals(List.of(), page(query, 3, 2));
    }

    @Test
    void filtersWithTheQueryText() throws Exception {
        FindQuery query = FindQuery.create(connection, "shop", "orders").withFilterAndProjection("{even: true}", "{even: 0}");
        assertEquals(3, query.getCount());
        assertEquals(List.of(2, 4, 6), page(query, 0, 10));
    }

    @Test
    void copyOfAQueryBeingReadStartsFromTheFirstDocument() throws Exception {
        FindQuery query = FindQuery.create(connection, "shop", "orders").withFilterAndProjection("{}", "");
        query.setSkip(2);
        query.setLimit(2);
        query.hasNext();
        // An export copies the view's query while the view's page is open.
        PageRequest copy = query.copy();
        List<Object> ids = new ArrayList<>();
        copy.getCursor().forEachRemaining(d -> ids.add(((Document) d).get("_id")));
        assertEquals(List.of(1, 2, 3, 4, 5, 6), ids);
    }

    private static List<Object> page(FindQuery query, int skip, int limit) {
        query.setSkip(skip);
        query.setLimit(limit);
        List<Object> ids = new ArrayList<>();
        while (query.hasNext()) {
            ids.add(query.nextDocument().get("_id"));
        }
        query.closeCursor();
        return ids;
    }
}

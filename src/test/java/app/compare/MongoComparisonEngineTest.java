package app.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.comparison.ComparisonRunner;
import app.comparison.ComparisonSettings;
import app.comparison.FieldFilter;
import app.comparison.FieldFilterList;
import app.comparison.FieldScope;
import app.comparison.OccurrenceMode;
import app.diff.model.ComparisonContext;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.document.Document2;
import t3.utils.codec.DocumentConverter;
import t3.compare.ui.DiffMode;
import t3.compare.ui.result.ComparisonResult;

/**
 * Compares two collections on an in-memory server, matched on _id, as a results tab runs it, and
 * reads the rows the tab's differences page shows.
 */
class MongoComparisonEngineTest {

    private MongoServer server;
    private MongoClient client;

    @BeforeEach
    void setUp() {
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        MongoDatabase db = client.getDatabase("shop");
        db.getCollection("a").insertMany(List.of(new Document("_id", 1).append("x", 1),
                new Document("_id", 2).append("x", 2), new Document("_id", 3).append("x", 3)));
        db.getCollection("b").insertMany(List.of(new Document("_id", 1).append("x", 1),
                new Document("_id", 2).append("x", 5), new Document("_id", 4).append("x", 4)));
    }

    @AfterEach
    void tearDown() {
        client.close();
        server.shutdownNow();
    }

    @Test
    void findsIdenticalDifferingAndOneSidedDocuments() {
        UUID connection = UUID.randomUUID();
        ComparisonConfig config = new ComparisonConfig(new CollectionConfig(connection, "shop", "a", "{}", "{}"),
                new CollectionConfig(connection, "shop", "b", "{}", "{}"), true, null, FieldScope.ALL_FIELDS, null, null);

        ComparisonSettings settings = new MongoComparisonEngine(null).compare(config, client, client);
        ComparisonResult result = new ComparisonResult(settings);
        result.load();

        assertFalse(settings.isCancelled());
        assertNotNull(settings.getFinishedAt());
        assertEquals(3, settings.getSourceDocumentCount());
        assertEquals(3, settings.getTargetDocumentCount());
        assertEquals(1, settings.getIdenticalCount());
        assertEquals(List.of(DiffMode.DIFFERING, DiffMode.SOURCE_ONLY, DiffMode.TARGET_ONLY),
                result.getDifferences().stream().map(ComparisonResult.Difference::getMode).collect(Collectors.toList()));
        List<ComparisonResult.Difference> rows = result.getDifferences();
        assertEquals(2, rows.get(0).getSourceId());
        assertEquals(2, rows.get(0).getTargetId());
        assertEquals(3, rows.get(1).getSourceId());
        assertEquals(4, rows.get(2).getTargetId());
    }

    @Test
    void aProjectionWithoutTheMatchFieldStillMatchesOnIt() {
        MongoDatabase db = client.getDatabase("shop");
        db.getCollection("c").insertMany(List.of(new Document("_id", 1).append("code", "p").append("qty", 1),
                new Document("_id", 2).append("code", "q").append("qty", 2)));
        db.getCollection("d").insertMany(List.of(new Document("_id", 1).append("code", "p").append("qty", 1),
                new Document("_id", 2).append("code", "q").append("qty", 5)));
        FieldFilterList matchFields = new FieldFilterList();
        matchFields.addFilter(new FieldFilter("code", OccurrenceMode.N_A));
        UUID connection = UUID.randomUUID();
        ComparisonConfig config = new ComparisonConfig(new CollectionConfig(connection, "shop", "c", "{}", "{qty: 1}"),
                new CollectionConfig(connection, "shop", "d", "{}", "{qty: 1}"), false, matchFields, FieldScope.ALL_FIELDS, null, null);

        ComparisonSettings settings = new MongoComparisonEngine(null).compare(config, client, client);
        ComparisonResult result = new ComparisonResult(settings);
        result.load();

        assertEquals(1, settings.getIdenticalCount());
        assertEquals(List.of(DiffMode.DIFFERING),
                result.getDifferences().stream().map(ComparisonResult.Difference::getMode).collect(Collectors.toList()));
    }

    @Test
    void toleranceKeepsNestedFieldNamesApart() {
        MongoDatabase db = client.getDatabase("shop");
        db.getCollection("e").insertOne(new Document("_id", 1).append("size", new Document("w", 1.5)));
        db.getCollection("f").insertOne(new Document("_id", 1).append("size", new Document("h", 1.5)));
        UUID connection = UUID.randomUUID();
        ComparisonConfig config = new ComparisonConfig(new CollectionConfig(connection, "shop", "e", "{}", "{}"),
                new CollectionConfig(connection, "shop", "f", "{}", "{}"), true, null, FieldScope.ALL_FIELDS, null, null,
                ComparisonConfig.jw, false, true, 0.01);

        ComparisonSettings settings = new MongoComparisonEngine(null).compare(config, client, client);

        assertEquals(0, settings.getIdenticalCount());
    }

    @Test
    void aFilterThatDoesNotParseStopsTheRun() {
        UUID connection = UUID.randomUUID();
        ComparisonConfig config = new ComparisonConfig(new CollectionConfig(connection, "shop", "a", "{qty: ", "{}"),
                new CollectionConfig(connection, "shop", "b", "{}", "{}"), true, null, FieldScope.ALL_FIELDS, null, null);

        ComparisonSettings settings = new MongoComparisonEngine(null).compare(config, client, client);

        assertTrue(settings.isCancelled());
        assertEquals(0, settings.getIdenticalCount());
    }

    @Test
    void aNestedDifferenceIsListedOnce() {
        Document2 a = DocumentConverter.toStrictObject(new Document("sub", new Document("x", 1)));
        Document2 b = DocumentConverter.toStrictObject(new Document("sub", new Document("x", 2)));

        assertEquals(1, new DocumentDiffer(true).diff(a, b).size());
    }

    @Test
    void aFailedReadIsAnErrorNotAOneSidedDifference() {
        UUID connection = UUID.randomUUID();
        CollectionConfig source = new CollectionConfig(connection, "shop", "a", "{}", "{}");
        CollectionConfig target = new CollectionConfig(connection, "shop", "b", "{}", "{}");
        ComparisonRunner runner = new ComparisonRunner(new ComparisonConfig(source, target, true, null, FieldScope.ALL_FIELDS, null, null));
        MongoClient dropped = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        dropped.close();

        assertThrows(RuntimeException.class, () -> runner.fetchPair(new ComparisonContext(null, source, target, 1, 1),
                new Connection2(new Connection3(), client), new Connection2(new Connection3(), dropped)));
    }
}

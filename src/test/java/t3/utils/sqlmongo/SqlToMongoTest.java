package t3.utils.sqlmongo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.FindQuery;
import t3.utils.sql.mongo.SqlStatementList;
import t3.utils.sql.mongo.errors.SqlSyntaxException;

/**
 * The SQL tab's translation: SQL text parsed by the grammar, turned into a MongoDB query.
 */
class SqlToMongoTest {

    @Test
    void selectBecomesFindQuery() throws Exception {
        String sql = "SELECT a AS b FROM t;\nSELECT name, qty FROM orders WHERE qty > 5 AND (status = 'A' OR name LIKE 'ab%')"
                + " AND price BETWEEN 1 AND 9 ORDER BY qty DESC LIMIT 10 OFFSET 2";
        SqlStatementList statements = SqlStatementList.parse(sql);
        assertEquals(2, statements.size());
        // A field with an AS name is renamed by an aggregation's $project, which every server version runs.
        assertTrue(((AggregateQuery) statements.getStatement(0).buildQuery()).getPipeline()
                .contains(new Document("$project", new Document("b", "$a").append("_id", 0))));

        FindQuery query = (FindQuery) statements.getStatement(sql.indexOf("name")).buildQuery();
        Document filter = query.filter();
        List and = (List) filter.get("$and");
        assertEquals(new Document("qty", new Document("$gt", 5)), ((List) ((Document) and.get(0)).get("$and")).get(0));
        assertEquals(new Document("price", new Document("$gte", 1).append("$lte", 9)), and.get(1));
        assertEquals(new Document("name", "$name").append("qty", "$qty").append("_id", 0), query.projection());
        assertEquals(new Document("qty", -1), query.sort());
        assertEquals(2, query.skip());
        assertEquals(10, query.limit());
    }

    @Test
    void groupByBecomesPipeline() throws Exception {
        AggregateQuery query = (AggregateQuery) SqlStatementList
                .parse("SELECT city AS town, COUNT(*) AS n FROM people GROUP BY city HAVING COUNT(*) > 1")
                .getStatement(0).buildQuery();
        List stages = query.getPipeline();
        Document group = (Document) ((Document) stages.get(0)).get("$group");
        assertEquals(new Document("city", "$city"), group.get("_id"));
        assertEquals(new Document("$sum", 1), group.get("n"));
        assertTrue(stages.contains(new Document("$match", new Document("COUNT(*)", new Document("$gt", 1)))));
        // Run on the in-memory server as the SQL tab runs it: the columns come back under their AS names.
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            client.getDatabase("shop").getCollection("people").insertMany(List.of(new Document("city", "Oslo").append("age", 30),
                    new Document("city", "Oslo").append("age", 50), new Document("city", "Rome").append("age", 40)));
            Connection2 connection = new Connection2(new Connection3(), client);
            query.setConnection(connection);
            query.setDefaultDatabase("shop");
            assertEquals(new Document("town", "Oslo").append("n", 2), query.getCursor().next());
            // ORDER BY an AS name sorts by that column
            assertEquals(List.of(new Document("years", 50), new Document("years", 40), new Document("years", 30)),
                    rows(connection, "SELECT age AS years FROM people ORDER BY years DESC"));
            assertEquals(List.of(new Document("city", "Rome").append("n", 1), new Document("city", "Oslo").append("n", 2)),
                    rows(connection, "SELECT city, COUNT(*) AS n FROM people GROUP BY city ORDER BY n"));
        } finally {
            server.shutdownNow();
        }
    }

    private static List<Document> rows(Connection2 connection, String sql) throws Exception {
        AggregateQuery query = (AggregateQuery) SqlStatementList.parse(sql).getStatement(0).buildQuery();
        query.setConnection(connection);
        query.setDefaultDatabase("shop");
        List<Document> rows = new ArrayList<>();
        query.getCursor().forEachRemaining(row -> rows.add((Document) row));
        return rows;
    }

    @Test
    void otherStatementsAreRejectedWithTheirPosition() {
        SqlSyntaxException e = assertThrows(SqlSyntaxException.class,
                () -> SqlStatementList.parse("SELECT a FROM t; DELETE FROM t WHERE a = 1"));
        assertEquals("DELETE statements are not supported", e.getMessage());
        assertEquals(17, e.getOffset());
        assertInstanceOf(SqlSyntaxException.class,
                assertThrows(SqlSyntaxException.class, () -> SqlStatementList.parse("SELECT FROM WHERE")));
    }
}

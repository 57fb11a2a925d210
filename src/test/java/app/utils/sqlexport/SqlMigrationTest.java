package app.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection3;
import app.veltavio.SqlFormat;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import t3.utils.connman.provider.CachedConnectionProvider;
import t3.utils.connman.provider.ProviderFactory;
import t3.utils.operations.OperationManager;
import t3.utils.sqlexport.fieldtypes.ArraySchema;
import t3.utils.sqlexport.fieldtypes.IdObjectSchema;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.sqlexport.fieldtypes.ObjectSchema;
import t3.utils.sqlexport.fieldtypes.StandardFieldType;
import t3.utils.sqlimport.SqlImportUnit;
import t3.utils.transfer.core.task.MigrationTask;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlSource;
import utils.sqlexport.mongomappings.DatabaseSchemaMapping;
import utils.sqlexport.mongomappings.ObjectRelationKind;

/**
 * A collection migrated into MariaDB and PostgreSQL (read back with JDBC) and two PostgreSQL
 * tables migrated into collections, through the engines the migration tasks run. The servers are
 * those of .ci/run: user, password and database "backend" on 127.0.0.1 (system properties
 * sql.host, sql.user, sql.password, sql.database).
 */
class SqlMigrationTest {

    private static SqlConnection sql(SqlFormat format) {
        SqlConnection c = new SqlConnection();
        c.setDatabaseType(format);
        // The defaults match the servers described above; system properties override them.
        c.setHost(System.getProperty("sql.host", "127.0.0.1"));
        c.setUsername(System.getProperty("sql.user", "backend"));
        c.setPassword(System.getProperty("sql.password", "backend").toCharArray(), false);
        c.setDatabaseName(System.getProperty("sql.database", "backend"));
        return c;
    }

    @Test
    void migratesACollectionIntoMariaDbAndPostgreSql() throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            MongoCollection<Document> orders = client.getDatabase("shop").getCollection("orders");
            orders.insertOne(new Document("_id", 1).append("item", "pen")
                    .append("buyer", new Document("name", "Ann")).append("tags", List.of("red", "blue")));
            orders.insertOne(new Document("_id", 2).append("item", "ink"));
            Connection3 info = new Connection3();
            info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));

            // The MariaDB server is reached with the MYSQL format and its database name;
            // PostgreSQL tables go into the "public" schema.
            migrate(info, sql(SqlFormat.MYSQL), "backend");
            migrate(info, sql(SqlFormat.POSTGRE), "public");
        } finally {
            server.shutdownNow();
        }
    }

    /** A unit as the program makes it, its mapping set, run into the SQL database, then read back. */
    private static void migrate(Connection3 info, SqlConnection target, String database) throws Exception {
        try (Connection jdbc = target.openConnection(); Statement st = jdbc.createStatement()) {
            // orders_tags refers to orders through orders_fk, so it is dropped first.
            st.execute("DROP TABLE IF EXISTS orders_tags");
            st.execute("DROP TABLE IF EXISTS orders");
        }
        MigrationToSqlJob job = new MigrationToSqlJob();
        ExportUnit unit = ExportUnit.create(job, "shop", "orders");
        job.addExportUnit(unit);
        job.setTargetSqlFormat(target.getDialect());
        job = job.copy(); // a unit with no mapping yet is saved and reloaded
        // The unit is taken again from the copy, since the earlier reference belongs to the job
        // before the copy.
        unit = job.getExportUnits().get(0);
        unit.setMongoSchemaMapping(mapping(job));
        unit.setTargetDatabase(database);

        CachedConnectionProvider provider = ProviderFactory.cachedDirectProvider(info);
        DatabaseSchemaMapping mapping = new MigrationExporter(null, null, null).copyMapping(unit.getMongoSchemaMapping());
        DatabaseExporter writer = new DatabaseExporter(new SqlSource(target), unit.getTargetDatabase(), mapping, null, true,
                new HashMap<>());
        new MigrationTask(unit.createReader(provider, null), writer).run(new OperationManager().newOperation().start());

        try (Connection jdbc = target.openConnection(); Statement st = jdbc.createStatement()) {
            assertEquals(List.of("1 pen Ann", "2 ink null"),
                    rows(st.executeQuery("SELECT " + q(target, "_id") + ", item, name FROM orders ORDER BY item DESC"), 3));
            // The tags array becomes a child table with one row per element: the value in
            // "String", its position (0, 1) in "INDEX", and the owner's id in orders_fk.
            assertEquals(List.of("1 red 0", "1 blue 1"), rows(st.executeQuery("SELECT orders_fk, " + q(target, "String")
                    + ", " + q(target, "INDEX") + " FROM orders_tags ORDER BY " + q(target, "INDEX")), 3));
        }
    }

    private static String q(SqlConnection target, String name) {
        // PostgreSQL folds unquoted names to lowercase, so quoted names must be lowercase to
        // match; MySQL quotes with backticks. Quoting is needed for reserved words such as INDEX.
        return target.getDialect().isPostgres() ? "\"" + name.toLowerCase() + "\"" : "`" + name + "`";
    }

    /** The mapping of the collection's schema, objects embedded, as the mapping editor makes one. */
    private static DatabaseSchemaMapping mapping(MigrationToSqlJob job) {
        IdObjectSchema schema = new IdObjectSchema();
        MappingContext root = new MappingContext(null, "orders", schema);
        schema.addChild(new MappingContext(root, "_id", StandardFieldType.NUMBER_INT));
        schema.addChild(new MappingContext(root, "item", StandardFieldType.STRING));
        ObjectSchema buyer = new ObjectSchema();
        MappingContext buyerField = new MappingContext(root, "buyer", buyer);
        buyer.addChild(new MappingContext(buyerField, "name", StandardFieldType.STRING));
        schema.addChild(buyerField);
        ArraySchema tags = new ArraySchema();
        tags.addItemTypes(Set.of(StandardFieldType.STRING));
        schema.addChild(new MappingContext(root, "tags", tags));
        DatabaseSchemaMapping mapping = new DatabaseSchemaMapping("orders", schema, job.getSqlTypeRegistries(), 1);
        // Embedding puts the buyer object's fields into the orders table itself, which is why
        // "name" is read from orders.
        mapping.initChildren(ObjectRelationKind.EMBED_OBJECTS);
        mapping.notifyAllListeners();
        return mapping;
    }

    @Test
    void importsTwoTablesIntoCollections() throws Exception {
        SqlConnection source = sql(SqlFormat.POSTGRE);
        try (Connection jdbc = source.openConnection(); Statement st = jdbc.createStatement()) {
            // The tables are dropped and recreated so each run starts from the same three rows.
            st.execute("DROP TABLE IF EXISTS people");
            st.execute("DROP TABLE IF EXISTS cities");
            st.execute("CREATE TABLE people (id INT PRIMARY KEY, name VARCHAR(20))");
            st.execute("INSERT INTO people VALUES (1, 'Ann'), (2, 'Bob')");
            st.execute("CREATE TABLE cities (id INT PRIMARY KEY, name VARCHAR(20))");
            st.execute("INSERT INTO cities VALUES (7, 'Oslo')");
        }
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            Connection3 info = new Connection3();
            info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
            CachedConnectionProvider provider = ProviderFactory.cachedDirectProvider(info);
            MigrationExporter exporter = new MigrationExporter(null, null, null);
            for (String table : List.of("people", "cities")) {
                MigrationTask task = exporter.createImportTask(new SqlImportUnit("public", table, "crm", table),
                        new SqlSource(source), provider, -1);
                task.run(new OperationManager().newOperation().start());
            }
            List<String> names = new ArrayList<>();
            for (String table : List.of("people", "cities")) {
                // Sorting by the imported id column makes the order of names fixed.
                for (Document d : client.getDatabase("crm").getCollection(table).find().sort(new Document("id", 1))) {
                    names.add(d.get("id") + " " + d.get("name"));
                }
            }
            assertEquals(List.of("1 Ann", "2 Bob", "7 Oslo"), names);
        } finally {
            server.shutdownNow();
        }
    }

    private static List<String> rows(ResultSet rs, int columns) throws Exception {
        List<String> rows = new ArrayList<>();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            for (int i = 1; i <= columns; i++) {
                // JDBC columns are numbered from 1; values are joined by single spaces, and a NULL
                // appends as "null".
                row.append(i > 1 ? " " : "").append(rs.getString(i));
            }
            rows.add(row.toString());
        }
        return rows;
    }
}

package t3.eldanex.gui.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.task.MigrationFromSqlTask;
import app.utils.connman.Connection3;
import app.utils.connman.SqlConnectionManager;
import app.utils.sqlexport.MigrationExporter;
import app.veltavio.SqlFormat;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import t3.utils.connman.provider.ProviderFactory;
import t3.utils.operations.OperationManager;
import t3.utils.sqlimport.SqlImportJob;
import t3.utils.sqlimport.SqlImportOrigin;
import t3.utils.sqlimport.SqlImportUnit;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlSource;

/**
 * Import from SQL's "Add from model file": a JSON model (a collection with a field of one MariaDB
 * table and an array of a second table, linked by a foreign key) becomes a unit whose import
 * writes the documents.
 */
class ModelFileImportTest {

    private static String source(String table, String column) {
        return "{\"lineageSourceGUID\": \"s1\", \"lineageSourceContainerBusName\": \"" + System.getProperty("sql.database", "backend")
                + "\", \"lineageSrcEntityBusName\": \"" + table + "\", \"lineageSourceAttrBusName\": \"" + column + "\"}";
    }

    @Test
    void modelFileBecomesAnImportedUnit() throws Exception {
        SqlConnection sql = new SqlConnection();
        sql.setDatabaseType(SqlFormat.MYSQL);
        sql.setHost(System.getProperty("sql.host", "127.0.0.1"));
        sql.setUsername(System.getProperty("sql.user", "backend"));
        sql.setPassword(System.getProperty("sql.password", "backend").toCharArray(), false);
        sql.setDatabaseName(System.getProperty("sql.database", "backend"));
        try (Connection jdbc = sql.openConnection(); Statement st = jdbc.createStatement()) {
            st.execute("DROP TABLE IF EXISTS jm_orders");
            st.execute("DROP TABLE IF EXISTS jm_customers");
            st.execute("CREATE TABLE jm_customers (id INT PRIMARY KEY, name VARCHAR(20))");
            st.execute("INSERT INTO jm_customers VALUES (1, 'Ann'), (2, 'Bob')");
            st.execute("CREATE TABLE jm_orders (id INT PRIMARY KEY, customer_id INT, qty INT)");
            st.execute("INSERT INTO jm_orders VALUES (10, 1, 5), (11, 1, 7)");
        }
        Path file = Files.createTempFile("model", ".json");
        Files.writeString(file, "{\"buckets\": [{\"GUID\": \"b1\", \"name\": \"crm\"}], \"sources\": [{\"GUID\": \"s1\"}],"
                + " \"collections\": [{\"collectionName\": \"customers\", \"bucketId\": \"b1\", \"properties\": ["
                + "{\"name\": \"name\", \"type\": \"string\", \"sources\": [" + source("jm_customers", "name") + "]},"
                + "{\"name\": \"orders\", \"type\": \"array\", \"sources\": [{\"lineageForeignKeys\": {\"sources\": ["
                + source("jm_customers", "id") + "], \"lineageReferredField\": {\"sources\": [" + source("jm_orders", "customer_id")
                + "]}}}], \"properties\": [{\"type\": \"document\", \"properties\": ["
                + "{\"name\": \"quantity\", \"type\": \"numeric\", \"mode\": \"integer32\", \"sources\": [" + source("jm_orders", "qty")
                + "]}]}]}]}]}");
        SqlConnectionManager.getInstance().addConnection(sql);
        MigrationFromSqlTask task = new MigrationFromSqlTask("import", new SqlImportJob(UUID.randomUUID(), sql.getId(), null),
                new ArrayList<>());
        Shell shell = new Shell(Display.getDefault());
        MigrationFromSqlTabView.create(shell, null, sql.getDatabaseName(), task).addUnitsFromModelFile(file);
        assertEquals(1, task.getUnits().size());
        SqlImportUnit unit = task.getUnits().get(0);
        assertEquals(SqlImportOrigin.HACKOLADE, unit.getOrigin());

        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            Connection3 info = new Connection3();
            info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
            new MigrationExporter(null, null, null).createImportTask(unit, new SqlSource(sql),
                    ProviderFactory.cachedDirectProvider(info), -1).run(new OperationManager().newOperation().start());
            List<String> docs = new ArrayList<>();
            for (Document d : client.getDatabase(unit.getDatabaseName()).getCollection(unit.getCollectionName()).find()
                    .sort(new Document("name", 1))) {
                d.remove("_id");
                docs.add(d.toJson());
            }
            assertEquals(List.of("{\"name\": \"Ann\", \"orders\": [{\"quantity\": 5}, {\"quantity\": 7}]}",
                    "{\"name\": \"Bob\", \"orders\": []}"), docs);
        } finally {
            server.shutdownNow();
            Files.delete(file);
        }
    }
}

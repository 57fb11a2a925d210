package t3.utils.al.aggregate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import app.utils.document.FieldType;
import app.veltavio.RowMappingOptions;
import app.veltavio.SqlFormat;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import t3.utils.connman.provider.ProviderFactory;
import t3.utils.dataset.ColumnNode;
import t3.utils.dataset.FieldReference;
import t3.utils.dataset.FloatingWindow;
import t3.utils.dataset.GroupNode;
import t3.utils.dataset.Join;
import t3.utils.dataset.KeyPair;
import t3.utils.dataset.Model;
import t3.utils.dataset.TableDataset;
import t3.utils.docexport.collection.CollectionWriter;
import t3.utils.export.InsertionMode;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationManager;
import t3.utils.transfer.core.task.MigrationTask;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlSource;
import t3.veltavio.options.ExportOptions;

/**
 * A mapping model (a root table, with the rows of a second table that point at each root row as an
 * array of sub-documents) imported from MariaDB into a collection of the in-memory server.
 */
class SqlDataSourceTest {

    @Test
    void importsTwoTablesAsDocumentsWithArrays() throws Exception {
        SqlConnection sql = new SqlConnection();
        sql.setDatabaseType(SqlFormat.MYSQL);
        sql.setHost(System.getProperty("sql.host", "127.0.0.1"));
        sql.setUsername(System.getProperty("sql.user", "backend"));
        sql.setPassword(System.getProperty("sql.password", "backend").toCharArray(), false);
        sql.setDatabaseName(System.getProperty("sql.database", "backend"));
        try (Connection jdbc = sql.openConnection(); Statement st = jdbc.createStatement()) {
            st.execute("DROP TABLE IF EXISTS ds_orders");
            st.execute("DROP TABLE IF EXISTS ds_customers");
            st.execute("CREATE TABLE ds_customers (id INT PRIMARY KEY, name VARCHAR(20))");
            st.execute("INSERT INTO ds_customers VALUES (1, 'Ann'), (2, 'Bob')");
            st.execute("CREATE TABLE ds_orders (id INT PRIMARY KEY, customer_id INT, item VARCHAR(20))");
            st.execute("INSERT INTO ds_orders VALUES (10, 1, 'pen'), (11, 1, 'ink'), (12, 3, 'cap')");
        }
        TableDataset customers = new TableDataset("c", null, null, "ds_customers");
        Model model = new Model(customers);
        model.getRootFields().addField("name", new ColumnNode(new FieldReference("c", "name"), FieldType.STRING));
        FloatingWindow orders = new FloatingWindow(new Join(new TableDataset("o", null, null, "ds_orders"), "c",
                List.of(new KeyPair("id", "customer_id"))));
        GroupNode orderFields = new GroupNode();
        orderFields.addField("item", new ColumnNode(new FieldReference("o", "item"), FieldType.STRING));
        orders.setFields(orderFields);
        model.getRootFields().addField("orders", orders);

        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        SqlSource source = new SqlSource(sql);
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            Connection3 info = new Connection3();
            info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
            SqlDataSource rows = new SqlDataSource(source.acquire(), model, new RowMappingOptions(new ExportOptions()));
            Operation operation = new OperationManager().newOperation().start();
            new MigrationTask(rows, new CollectionWriter(ProviderFactory.cachedDirectProvider(info), "crm", "customers",
                    InsertionMode.ABORT)).run(operation);
            assertTrue(operation.getLabel().getString().endsWith("2 document(s) read, 2 written, 0 skipped."));
            List<String> docs = new ArrayList<>();
            for (Document d : client.getDatabase("crm").getCollection("customers").find().sort(new Document("name", 1))) {
                d.remove("_id");
                docs.add(d.toJson());
            }
            assertEquals(List.of("{\"name\": \"Ann\", \"orders\": [{\"item\": \"pen\"}, {\"item\": \"ink\"}]}",
                    "{\"name\": \"Bob\", \"orders\": []}"), docs);
        } finally {
            source.release();
            server.shutdownNow();
        }
    }
}

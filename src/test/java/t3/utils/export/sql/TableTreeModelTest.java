package t3.utils.export.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.veltavio.connection.SqlConnection;

/**
 * The SQL table tree over a real JDBC connection (SQLite, standing in for the MySQL server the
 * settings name): table-type folders, the type filter, and the search over column names.
 */
class TableTreeModelTest {

    private String url;

    @BeforeEach
    void createDatabase() throws Exception {
        File file = Files.createTempFile("tree", ".db").toFile();
        file.deleteOnExit();
        url = "jdbc:sqlite:" + file.getAbsolutePath();
        try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE users (id INTEGER, name TEXT)");
            s.execute("CREATE TABLE orders (id INTEGER, user_id INTEGER, total REAL)");
            s.execute("CREATE VIEW big_orders AS SELECT id, total FROM orders WHERE total > 100");
        }
    }

    private TableTreeModel model() {
        SqlConnection settings = new SqlConnection() {
            @Override
            public Connection openConnection() throws SQLException {
                return DriverManager.getConnection(url);
            }
        };
        return new TableTreeModel(new t3.veltavio.model.Connection(settings));
    }

    private static List<String> texts(List<?> nodes) {
        return nodes.stream().map(n -> ((BaseNode) n).getText()).sorted().collect(Collectors.toList());
    }

    private static BaseNode child(List<?> nodes, String text) {
        return (BaseNode) nodes.stream().filter(n -> ((BaseNode) n).getText().equals(text)).findFirst().orElseThrow();
    }

    @Test
    void listsTablesByTypeAndFiltersByType() throws Exception {
        TableTreeModel model = model();
        BaseNode root = model.createRootNode();
        List<?> types = (List<?>) root.loadChildren().get();
        assertTrue(texts(types).containsAll(List.of("TABLE", "VIEW")), texts(types).toString());

        List<?> tables = (List<?>) child(types, "TABLE").loadChildren().get();
        assertEquals(List.of("orders", "users"), texts(tables));
        assertTrue(((BaseNode) tables.get(0)).isTable());
        assertEquals(List.of("big_orders"), texts((List<?>) child(types, "VIEW").loadChildren().get()));

        model.setFilter(TableFilter.VIEW);
        assertEquals(List.of("VIEW"), texts((List<?>) root.loadChildren().get()));
    }

    @Test
    void searchKeepsTablesWithMatchingColumnsAndDropsEmptyTypeFolders() throws Exception {
        TableTreeModel model = model();
        BaseNode root = model.createRootNode();
        model.setSelectedNames(List.of("user_id"));
        List<?> types = (List<?>) root.loadChildren().get();
        assertEquals(List.of("TABLE"), texts(types));
        assertEquals(List.of("orders"), texts((List<?>) child(types, "TABLE").loadChildren().get()));
    }

    @Test
    void closeClosesTheTreesConnection() throws Exception {
        List<Connection> opened = new ArrayList<>();
        SqlConnection settings = new SqlConnection() {
            @Override
            public Connection openConnection() throws SQLException {
                opened.add(DriverManager.getConnection(url));
                return opened.get(0);
            }
        };
        TableTreeModel model = new TableTreeModel(new t3.veltavio.model.Connection(settings));
        model.createRootNode().loadChildren().get();
        model.close();
        assertTrue(opened.get(0).isClosed());
    }

    @Test
    void aConnectionThatFailsWithARuntimeErrorEndsTheLoad() {
        SqlConnection settings = new SqlConnection() {
            @Override
            public Connection openConnection() {
                throw new IllegalStateException("bad configuration");
            }
        };
        BaseNode root = new TableTreeModel(new t3.veltavio.model.Connection(settings)).createRootNode();
        assertThrows(ExecutionException.class, () -> root.loadChildren().get(10, TimeUnit.SECONDS));
    }
}

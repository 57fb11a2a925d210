package t3.eldanex.gui.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.task.MigrationFromSqlTask;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.SqlConnectionManager;
import app.utils.document.FieldType;
import app.utils.sqlexport.MigrationExporter;
import app.veltavio.SqlFormat;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import t3.utils.connman.provider.ProviderFactory;
import t3.utils.dataset.ColumnNode;
import t3.utils.dataset.FieldReference;
import t3.utils.dataset.JoinNode;
import t3.utils.dataset.Model;
import t3.utils.dataset.TableDataset;
import t3.utils.operations.OperationManager;
import t3.utils.sqlimport.SqlImportJob;
import t3.utils.sqlimport.SqlImportUnit;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlSource;

/**
 * Import from SQL's tab as the program opens it: in the unit's mapping editor a linked table
 * (MariaDB, found by its foreign key) becomes an array of objects holding one of its columns; the
 * preview shows the documents, and the migration writes them into a collection. A PostgreSQL table
 * picked by Add table... is imported as well; once the Datasets view's Edit... on its root picks
 * another schema's table, the unit's tab and the task's description name that table. The editors
 * work on both connections as read back from their files after a restart.
 */
class QueryMappingEditorTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
        System.setProperty("user.home", home.toString());
    }

    @Test
    void linkedTableMappedAsArrayIsPreviewedAndImported() throws Exception {
        SqlConnection sql = new SqlConnection();
        sql.setDatabaseType(SqlFormat.MYSQL);
        sql.setHost(System.getProperty("sql.host", "127.0.0.1"));
        sql.setUsername(System.getProperty("sql.user", "backend"));
        sql.setPassword(System.getProperty("sql.password", "backend").toCharArray(), false);
        sql.setDatabaseName(System.getProperty("sql.database", "backend"));
        try (Connection jdbc = sql.openConnection(); Statement st = jdbc.createStatement()) {
            st.execute("DROP TABLE IF EXISTS qm_orders");
            st.execute("DROP TABLE IF EXISTS qm_customers");
            st.execute("CREATE TABLE qm_customers (id INT PRIMARY KEY, name VARCHAR(20))");
            st.execute("INSERT INTO qm_customers VALUES (1, 'Ann'), (2, 'Bob')");
            st.execute("CREATE TABLE qm_orders (id INT PRIMARY KEY, customer_id INT, item VARCHAR(20),"
                    + " FOREIGN KEY (customer_id) REFERENCES qm_customers (id))");
            st.execute("INSERT INTO qm_orders VALUES (10, 1, 'pen'), (11, 1, 'ink')");
        }
        SqlConnectionManager.getInstance().addConnection(sql);
        SqlConnection pg = new SqlConnection();
        pg.setDatabaseType(SqlFormat.POSTGRE);
        pg.setHost(System.getProperty("sql.host", "127.0.0.1"));
        pg.setUsername(System.getProperty("sql.user", "backend"));
        pg.setPassword(System.getProperty("sql.password", "backend").toCharArray(), false);
        pg.setDatabaseName(sql.getDatabaseName());
        try (Connection jdbc = pg.openConnection(); Statement st = jdbc.createStatement()) {
            st.execute("DROP TABLE IF EXISTS qm_authors");
            st.execute("CREATE TABLE qm_authors (id INT PRIMARY KEY, name VARCHAR(20))");
            st.execute("INSERT INTO qm_authors VALUES (1, 'Ann')");
            st.execute("CREATE SCHEMA IF NOT EXISTS qm_lib");
            st.execute("CREATE TABLE IF NOT EXISTS qm_lib.qm_writers (id INT PRIMARY KEY, name VARCHAR(20))");
        }
        SqlConnectionManager.getInstance().addConnection(pg);
        // a restart: the editors below find both connections, passwords too, as read back from their files
        SqlConnectionManager.getInstance().getConnections().clear();
        ConnectionManager2.getInstance().reloadConnections();
        SqlImportUnit unit = new SqlImportUnit(null, "qm_customers", "crm", "customers");
        Model model = new Model(new TableDataset("c", sql.getDatabaseName(), null, "qm_customers"));
        model.getRootFields().addField("name", new ColumnNode(new FieldReference("c", "name"), FieldType.STRING));
        unit.setModel(model);
        MigrationFromSqlTask task = new MigrationFromSqlTask("import", new SqlImportJob(UUID.randomUUID(), sql.getId(), null),
                new ArrayList<>(List.of(unit)));

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        MigrationFromSqlTabView host = MigrationFromSqlTabView.create(shell, null, sql.getDatabaseName(), task);
        QueryMappingEditor editor = (QueryMappingEditor) find(host, CTabFolder.class).getItem(0).getControl();
        // The dialogs the edits open: name the array, pick the linked table (keys come from its
        // foreign key), pick the column.
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                for (Shell open : display.getShells()) {
                    if (open == shell || !open.isVisible()) {
                        continue;
                    }
                    if ("One-to-many relationship".equals(open.getText())) {
                        Combo tables = (Combo) find(open, Combo.class, 1);
                        tables.select(List.of(tables.getItems()).indexOf("qm_orders"));
                        tables.notifyListeners(SWT.Selection, null);
                    } else if ("Add fields".equals(open.getText())) {
                        org.eclipse.swt.widgets.List list = find(open, org.eclipse.swt.widgets.List.class);
                        list.select(List.of(list.getItems()).indexOf("qm_orders.item"));
                    } else if ("Add table".equals(open.getText())) {
                        org.eclipse.swt.widgets.List list = find(open, org.eclipse.swt.widgets.List.class);
                        list.select(List.of(list.getItems()).indexOf("public.qm_authors"));
                    } else if ("Choose root dataset table".equals(open.getText())) {
                        org.eclipse.swt.widgets.List list = find(open, org.eclipse.swt.widgets.List.class);
                        list.select(List.of(list.getItems()).indexOf("qm_lib.qm_writers"));
                    }
                    press(open, "OK");
                }
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, answer);
        new FieldActionListener(editor, List.of(ActionKind.ADD_ARRAY_FIELD)).perform(ActionKind.ADD_ARRAY_FIELD, List.of());
        JoinNode array = (JoinNode) model.getRootFields().getField("array");
        new FieldActionListener(editor, List.of(ActionKind.ADD_FINAL_FIELD)).perform(ActionKind.ADD_FINAL_FIELD,
                List.of(new RelationTree.Entry(model.getRootFields(), "array", array, null)));
        // Add table... on PostgreSQL: the table picked as the chooser lists it, "public.qm_authors"
        MigrationFromSqlTask pgTask = new MigrationFromSqlTask("import", new SqlImportJob(UUID.randomUUID(), pg.getId(), null),
                new ArrayList<>());
        MigrationFromSqlTabView pgHost = MigrationFromSqlTabView.create(new Shell(display), null, pg.getDatabaseName(), pgTask);
        press(pgHost, "Add table...");
        display.timerExec(-1, answer);
        SqlImportUnit added = pgTask.getUnits().get(0);
        assertEquals(List.of("public.qm_authors", pg.getDatabaseName() + ".qm_authors"), List.of(added.getSourceDisplayName(),
                added.getDatabaseName() + "." + added.getCollectionName()));

        long end = System.currentTimeMillis() + 20000;
        while (!editor.previewPanel.getText().contains("ink") && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        assertTrue(editor.previewPanel.getText().contains("\"array\": [{\"item\": \"pen\"}, {\"item\": \"ink\"}]"),
                editor.previewPanel.getText());
        // in a tab of the main window's width the option combos show their text whole
        shell.setLayout(new FillLayout());
        shell.setSize(1000, 700);
        shell.layout(true, true);
        List<Control> combos = new ArrayList<>();
        collect(editor, Combo.class, combos);
        for (Control option : combos) {
            if (((Combo) option).indexOf("Skip field") >= 0) {
                assertTrue(option.getSize().x >= option.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, ((Combo) option).getText());
            }
        }

        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            Connection3 info = new Connection3();
            info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
            new MigrationExporter(null, null, null).createImportTask(unit, new SqlSource(sql),
                    ProviderFactory.cachedDirectProvider(info), -1).run(new OperationManager().newOperation().start());
            List<String> docs = new ArrayList<>();
            for (Document d : client.getDatabase("crm").getCollection("customers").find().sort(new Document("name", 1))) {
                d.remove("_id");
                docs.add(d.toJson());
            }
            assertEquals(List.of("{\"name\": \"Ann\", \"array\": [{\"item\": \"pen\"}, {\"item\": \"ink\"}]}",
                    "{\"name\": \"Bob\", \"array\": []}"), docs);
            new MigrationExporter(null, null, null).createImportTask(added, new SqlSource(pg),
                    ProviderFactory.cachedDirectProvider(info), -1).run(new OperationManager().newOperation().start());
            Document author = client.getDatabase(added.getDatabaseName()).getCollection("qm_authors").find().first();
            assertEquals("Ann", author == null ? null : author.get("name"));
        } finally {
            server.shutdownNow();
        }
        display.timerExec(200, answer);
        Tree roots = find(find(pgHost, DatasetTree.class), Tree.class);
        roots.setSelection(roots.getItem(0));
        roots.getMenu().getItem(0).notifyListeners(SWT.Selection, null);
        display.timerExec(-1, answer);
        String source = "qm_lib.qm_writers \u2192 " + pg.getDatabaseName() + ".qm_authors";
        assertEquals(source, find(pgHost, CTabFolder.class).getItem(0).getText());
        assertTrue(pgTask.describe().endsWith("\n" + source), pgTask.describe());
    }

    private static <T> T find(Composite parent, Class<T> type) {
        return type.cast(find(parent, type, 0));
    }

    /** The index-th control of the type, depth first. */
    private static Control find(Composite parent, Class<?> type, int index) {
        List<Control> found = new ArrayList<>();
        collect(parent, type, found);
        return found.size() > index ? found.get(index) : null;
    }

    private static void collect(Composite parent, Class<?> type, List<Control> found) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(child);
            }
            if (child instanceof Composite) {
                collect((Composite) child, type, found);
            }
        }
    }

    private static void press(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button && text.equals(((Button) child).getText())) {
                ((Button) child).notifyListeners(SWT.Selection, null);
                return;
            } else if (child instanceof Composite) {
                press((Composite) child, text);
            }
        }
    }
}

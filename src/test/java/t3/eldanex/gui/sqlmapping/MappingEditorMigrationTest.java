package t3.eldanex.gui.sqlmapping;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.task.MigrationToSqlTask;
import app.task.TaskManager;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.document.Document2;
import app.utils.sqlexport.DatabaseExporter;
import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.MigrationExporter;
import app.utils.sqlexport.MigrationToSqlJob;
import app.veltavio.SqlFormat;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import t3.utils.codec.DocumentConverter;
import t3.utils.operations.OperationManager;
import t3.utils.state.TabContext;
import t3.utils.transfer.core.task.MigrationTask;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlSource;
import t3.utils.connman.provider.ProviderFactory;
import utils.sqlexport.mongomappings.DatabaseSchemaMapping;
import utils.sqlexport.mongomappings.MongoMapping;

/**
 * A unit's mapping made as the migration tab's "New Mapping..." makes it (from the sampled
 * documents, objects embedded), shown in the mapping tree, a column renamed in the mapping dialog
 * that the tree's Edit opens; the migration then writes the renamed column into MariaDB and
 * PostgreSQL (servers of .ci/run, read back with JDBC).
 */
class MappingEditorMigrationTest {

    @Test
    void renamedColumnReachesMariaDbAndPostgreSql() throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        Shell shell = new Shell(Display.getDefault());
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            MongoCollection<Document> orders = client.getDatabase("shop").getCollection("orders");
            orders.insertOne(new Document("_id", 1).append("item", "pen")
                    .append("buyer", new Document("name", "Ann")).append("tags", List.of("red", "blue")));
            orders.insertOne(new Document("_id", 2).append("item", "ink"));
            List<Document2> sample = new ArrayList<>();
            orders.find().forEach(d -> sample.add(DocumentConverter.toStrictObject(d)));
            Connection3 info = new Connection3();
            info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));

            for (SqlFormat format : List.of(SqlFormat.MYSQL, SqlFormat.POSTGRE)) {
                SqlConnection target = new SqlConnection();
                target.setDatabaseType(format);
                target.setHost(System.getProperty("sql.host", "127.0.0.1"));
                target.setUsername(System.getProperty("sql.user", "backend"));
                target.setPassword(System.getProperty("sql.password", "backend").toCharArray(), false);
                target.setDatabaseName(System.getProperty("sql.database", "backend"));
                try (Connection jdbc = target.openConnection(); Statement st = jdbc.createStatement()) {
                    st.execute("DROP TABLE IF EXISTS orders_tags");
                    st.execute("DROP TABLE IF EXISTS orders");
                }
                MigrationToSqlJob job = new MigrationToSqlJob();
                job.setTargetSqlFormat(format);
                ExportUnit unit = ExportUnit.create(job, "shop", "orders");
                job.addExportUnit(unit);
                unit.setTargetDatabase(format.isPostgres() ? "public" : "backend");
                DatabaseSchemaMapping mapping = MigrationTabView.createMapping(job, "orders", sample, new MappingDialog(shell, true));
                unit.setMongoSchemaMapping(mapping);

                MappingTreeView tree = new MappingTreeView(shell, SWT.NONE);
                new FieldMappingMenu(tree);
                tree.setMapping(mapping);
                MongoMapping item = mapping.getFieldByName("item");
                tree.setSelection(item);
                OptionsPanel dialog = new OptionsPanel(shell, tree.getSelectedMapping());
                dialog.setBlockOnOpen(false);
                dialog.open();
                Text column = (Text) after(dialog.getShell(), "Column:");
                column.setText("product");
                press(dialog.getShell(), "Apply");
                item.assignFrom(dialog.getMapping());

                DatabaseSchemaMapping run = new MigrationExporter(null, null, null).copyMapping(unit.getMongoSchemaMapping());
                new MigrationTask(unit.createReader(ProviderFactory.cachedDirectProvider(info), null),
                        new DatabaseExporter(new SqlSource(target), unit.getTargetDatabase(), run, null, true, new HashMap<>()))
                        .run(new OperationManager().newOperation().start());
                try (Connection jdbc = target.openConnection(); Statement st = jdbc.createStatement();
                        ResultSet rs = st.executeQuery("SELECT product, name FROM orders ORDER BY product DESC")) {
                    List<String> rows = new ArrayList<>();
                    while (rs.next()) {
                        rows.add(rs.getString(1) + " " + rs.getString(2));
                    }
                    assertEquals(List.of("pen Ann", "ink null"), rows, format.name());
                }
                tree.dispose();
            }
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    /**
     * The migration tab as the program restores it: "New Mapping..." (its dialog confirmed) samples
     * the unit's collection into a mapping, which Save keeps in the saved task.
     */
    @Test
    void tabMakesAndSavesAUnitMapping() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        MigrationToSqlTask task = null;
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1).append("item", "pen")
                    .append("buyer", new Document("name", "Ann")).append("tags", List.of("red")));
            Connection3 info = new Connection3();
            info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
            ConnectionManager2.getInstance().addConnection(info);
            MigrationToSqlJob job = new MigrationToSqlJob();
            job.setSourceConnectionId(info.getId());
            job.addExportUnit(ExportUnit.create(job, "shop", "orders"));
            task = MigrationToSqlTask.create("orders to SQL", job);
            TaskManager.getInstance().save(task);
            MigrationToSqlTab state = new MigrationToSqlTab();
            state.put("taskId", task.getId().toString());
            MigrationTabView view = state.newTab(new TabContext("parent", shell, "tabItem", null));

            display.timerExec(500, () -> {
                for (Shell open : display.getShells()) {
                    if (open != shell) {
                        press(open, "OK");
                    }
                }
            });
            press(view, "New Mapping...");
            for (ToolItem item : ((ToolBar) view.getChildren()[0]).getItems()) {
                if ("Save".equals(item.getText())) {
                    item.notifyListeners(SWT.Selection, new Event());
                }
            }
            DatabaseSchemaMapping saved = ((MigrationToSqlTask) TaskManager.getInstance().findTask(task.getId(), null))
                    .getMigrationJob().getExportUnits().get(0).getMongoSchemaMapping();
            assertEquals(List.of("_id", "item", "buyer", "tags"),
                    saved.getFields().stream().map(m -> m.getField().getName()).toList());
            // The unit's editor in the tab previews the tables of the new mapping.
            assertEquals(List.of("`orders`", "`orders_tags`"), preview(view.editors.get(view.job.getExportUnits().get(0)))
                    .lines().filter(line -> !line.startsWith(" ")).toList());
        } finally {
            if (task != null) {
                TaskManager.getInstance().delete(task);
            }
            // The tab's shell stays: disposing a tab asks the main window, which this test has not.
            server.shutdownNow();
        }
    }

    /** The text of the read-only text area in the parent (the unit editor's preview). */
    private static String preview(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Text && (child.getStyle() & SWT.READ_ONLY) != 0) {
                return ((Text) child).getText();
            }
            if (child instanceof Composite) {
                String found = preview((Composite) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The control that follows the label with the text, searched depth first. */
    private static Control after(Composite parent, String label) {
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Label && label.equals(((Label) children[i]).getText())) {
                return children[i + 1];
            }
            if (children[i] instanceof Composite) {
                Control found = after((Composite) children[i], label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void press(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button && text.equals(((Button) child).getText())) {
                ((Button) child).notifyListeners(SWT.Selection, null);
            } else if (child instanceof Composite) {
                press((Composite) child, text);
            }
        }
    }
}

package t3.eldanex.gui.sqlmapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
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
import app.utils.document.FieldType;
import app.utils.sqlexport.DatabaseExporter;
import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.MigrationExporter;
import app.utils.sqlexport.MigrationToSqlJob;
import app.utils.sqlexport.SqlObjectDefinition;
import app.veltavio.SqlFormat;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import t3.utils.codec.DocumentConverter;
import t3.utils.export.dialog.options.ExportOptionsPanel;
import t3.utils.operations.OperationManager;
import t3.utils.pylo.cache.PyloField;
import t3.utils.pylo.cache.PyloRegistry;
import t3.utils.pylo.export.PageRequestExport;
import t3.utils.state.TabContext;
import t3.utils.transfer.core.task.MigrationTask;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlSource;
import t3.utils.connman.provider.ProviderFactory;
import utils.sqlexport.mongomappings.ColumnMapping;
import utils.sqlexport.mongomappings.DatabaseSchemaMapping;
import utils.sqlexport.mongomappings.MongoMapping;
import utils.sqlexport.mongomappings.MongoMappingType;
import utils.sqlexport.mongomappings.MongoObjectMapping;
import veltavio.tosql.SqlType;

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
                MappingEditDialog dialog = new MappingEditDialog(shell, tree.getSelectedMapping());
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
     * The array's mapping kind picked in the tree's "Mapping" column (array elements to columns
     * instead of rows, linked on the parent): the migration into MariaDB gives the unit's table the
     * link to the elements' table.
     */
    @Test
    void arrayKindPickedInTheTreeReachesMariaDb() throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        Shell shell = new Shell(Display.getDefault());
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            MongoCollection<Document> orders = client.getDatabase("shop").getCollection("carts");
            orders.insertOne(new Document("_id", 1).append("tags", List.of("red", "blue")));
            List<Document2> sample = new ArrayList<>();
            orders.find().forEach(d -> sample.add(DocumentConverter.toStrictObject(d)));
            Connection3 info = new Connection3();
            info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
            SqlConnection target = new SqlConnection();
            target.setDatabaseType(SqlFormat.MYSQL);
            target.setHost(System.getProperty("sql.host", "127.0.0.1"));
            target.setUsername(System.getProperty("sql.user", "backend"));
            target.setPassword(System.getProperty("sql.password", "backend").toCharArray(), false);
            target.setDatabaseName(System.getProperty("sql.database", "backend"));
            try (Connection jdbc = target.openConnection(); Statement st = jdbc.createStatement()) {
                st.execute("DROP TABLE IF EXISTS carts");
                st.execute("DROP TABLE IF EXISTS carts_tags");
            }
            MigrationToSqlJob job = new MigrationToSqlJob();
            job.setTargetSqlFormat(SqlFormat.MYSQL);
            ExportUnit unit = ExportUnit.create(job, "shop", "carts");
            unit.setTargetDatabase("backend");
            DatabaseSchemaMapping mapping = MigrationTabView.createMapping(job, "carts", sample, new MappingDialog(shell, true));
            unit.setMongoSchemaMapping(mapping);
            MappingTreeView tree = new MappingTreeView(shell, SWT.NONE);
            tree.setMapping(mapping);
            tree.expandAll();

            tree.getViewer().editElement(mapping.getFieldByName("tags"), 1);
            CCombo kinds = (CCombo) tree.getViewer().getTree().getChildren()[0];
            kinds.select(List.of(kinds.getItems()).indexOf("Array Elements To Columns"));
            kinds.notifyListeners(SWT.Selection, new Event());
            tree.getViewer().applyEditorValue();
            assertEquals("ARRAY_ELEMENTS_TO_COLUMNS", MongoMappingType.forClass(mapping.getFieldByName("tags").getClass()).name());

            DatabaseSchemaMapping run = new MigrationExporter(null, null, null).copyMapping(unit.getMongoSchemaMapping());
            new MigrationTask(unit.createReader(ProviderFactory.cachedDirectProvider(info), null),
                    new DatabaseExporter(new SqlSource(target), unit.getTargetDatabase(), run, null, true, new HashMap<>()))
                    .run(new OperationManager().newOperation().start());
            try (Connection jdbc = target.openConnection(); Statement st = jdbc.createStatement();
                    ResultSet rs = st.executeQuery("SELECT carts._id FROM carts JOIN carts_tags ON carts.tags_fk = carts_tags.id")) {
                // As rows, the elements' table would point to the cart; as columns, the cart points to them.
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
            }
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    /**
     * The SQL type picked for one column in the mapping dialog is that column's alone: the other
     * columns of the same type keep the dialect's default.
     */
    @Test
    void typePickedForAColumnLeavesTheOthers() {
        Shell shell = new Shell(Display.getDefault());
        try {
            Document2 document = DocumentConverter.toStrictObject(new Document("_id", 1).append("item", "pen")
                    .append("buyer", new Document("name", "Ann")));
            DatabaseSchemaMapping mapping = MigrationTabView.createMapping(new MigrationToSqlJob(), "orders", List.of(document),
                    new MappingDialog(shell, true));
            ColumnMapping item = (ColumnMapping) mapping.getFieldByName("item");
            MappingEditDialog dialog = new MappingEditDialog(shell, item);
            dialog.setBlockOnOpen(false);
            dialog.open();
            Combo type = (Combo) after(dialog.getShell(), "SQL type:");
            type.select(type.indexOf("INT64"));
            type.notifyListeners(SWT.Selection, new Event());
            press(dialog.getShell(), "Apply");
            item.assignFrom(dialog.getMapping());
            ColumnMapping name = (ColumnMapping) ((MongoObjectMapping) mapping.getFieldByName("buyer")).getFieldByName("name");
            assertEquals(List.of(SqlType.INT64, SqlType.TEXT), List.of(item.getTypeObject().getTypeObject().getSqlType(),
                    name.getTypeObject().getTypeObject().getSqlType()));
        } finally {
            shell.dispose();
        }
    }

    /**
     * A custom SQL type added in the job's SQL types editor and set to INT64 there is offered to a
     * column in the mapping dialog, which then has it.
     */
    @Test
    void customTypeMadeInTheTypesEditorGoesToAColumn() {
        Shell shell = new Shell(Display.getDefault());
        try {
            MigrationToSqlJob job = new MigrationToSqlJob();
            DatabaseSchemaMapping mapping = MigrationTabView.createMapping(job, "orders",
                    List.of(DocumentConverter.toStrictObject(new Document("_id", 1).append("item", "pen"))), new MappingDialog(shell, true));
            MappingsEditor types = new MappingsEditor(shell, job.getSqlTypeRegistries(), job.getTargetSqlFormat());
            types.setBlockOnOpen(false);
            types.open();
            press(types.getShell(), "Add");
            SqlObjectDefinition custom = job.getSqlTypeRegistries().get(job.getTargetSqlFormat()).getCustomObjects().get(0);
            types.viewer.editElement(custom, 0);
            CCombo choices = (CCombo) types.viewer.getTable().getChildren()[0];
            choices.select(List.of(choices.getItems()).indexOf("INT64"));
            choices.notifyListeners(SWT.Selection, new Event());
            types.viewer.applyEditorValue();
            types.close();

            ColumnMapping item = (ColumnMapping) mapping.getFieldByName("item");
            MappingEditDialog dialog = new MappingEditDialog(shell, item);
            dialog.setBlockOnOpen(false);
            dialog.open();
            Combo type = (Combo) after(dialog.getShell(), "SQL type:");
            type.select(type.indexOf("Custom 1: INT64"));
            type.notifyListeners(SWT.Selection, new Event());
            press(dialog.getShell(), "Apply");
            item.assignFrom(dialog.getMapping());
            assertEquals(custom, item.getTypeObject());
        } finally {
            shell.dispose();
        }
    }

    /**
     * The migration tab as the program restores it: "New Mapping..." (its dialog confirmed) samples
     * the unit's collection into a mapping and the unit's SQL file is typed into the units table;
     * Save keeps both in the saved task. The unit editor's incremental-execution dialog sets where
     * the next run starts.
     */
    @Test
    void tabMakesAndSavesAUnitMapping() throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        MigrationToSqlTask task = null;
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1).append("item", "pen")
                    .append("buyer", new Document("name", "Ann")).append("tags", List.of("red")));
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 2).append("item", "ink"));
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
            // The unit's SQL file, typed into its cell of the units table.
            view.unitViewer.editElement(view.job.getExportUnits().get(0), 1);
            ((Text) view.unitViewer.getTable().getChildren()[0]).setText("orders_v2.sql");
            view.unitViewer.applyEditorValue();
            for (ToolItem item : ((ToolBar) view.getChildren()[0]).getItems()) {
                if ("Save".equals(item.getText())) {
                    item.notifyListeners(SWT.Selection, new Event());
                }
            }
            ExportUnit savedUnit = ((MigrationToSqlTask) TaskManager.getInstance().findTask(task.getId(), null))
                    .getMigrationJob().getExportUnits().get(0);
            assertEquals("orders_v2.sql", savedUnit.getTargetFilePath());
            DatabaseSchemaMapping saved = savedUnit.getMongoSchemaMapping();
            assertEquals(List.of("_id", "item", "buyer", "tags"),
                    saved.getFields().stream().map(m -> m.getField().getName()).toList());
            // The unit's editor in the tab previews the tables of the new mapping.
            assertEquals(List.of("`orders`", "`orders_tags`"), preview(view.editors.get(view.job.getExportUnits().get(0)))
                    .lines().filter(line -> !line.startsWith(" ")).toList());

            // An earlier run recorded _id 1 (kept in the unit's history) and the next one started
            // over; the unit's incremental-execution dialog (Edit...) turns incremental execution
            // on and picks the recorded value again, so the next run reads only what follows it.
            ExportUnit unit = view.job.getExportUnits().get(0);
            PyloRegistry registry = PyloRegistry.getInstance();
            PyloField recorded = new PyloField("_id", "1", FieldType.NUMBER_INT, new HashMap<>());
            registry.putEntry(unit.getUnitId(), recorded);
            registry.push(unit.getUnitId());
            for (int i = 0; i < 100 && registry.getHistory(unit.getUnitId()) == null; i++) {
                Thread.sleep(50);
            }
            registry.removeEntry(unit.getUnitId());
            display.timerExec(500, () -> {
                for (Shell open : display.getShells()) {
                    if ("Incremental Execution".equals(open.getText())) {
                        press(open, "Continue each run after the last exported document");
                        press(open, "After the recorded value:");
                        press(open, "OK");
                    }
                }
            });
            press(view.editors.get(unit), "Edit...");
            assertTrue(unit.isIncrementalExecutionEnabled());
            assertEquals(recorded, registry.getEntry(unit.getUnitId()));
            PageRequestExport reader = unit.createReader(ProviderFactory.cachedDirectProvider(info), registry.getEntry(unit.getUnitId()));
            reader.prepare(message -> { });
            assertEquals(1, reader.getTotalCount());
        } finally {
            if (task != null) {
                TaskManager.getInstance().delete(task);
            }
            // The tab's shell stays: disposing a tab asks the main window, which this test has not.
            server.shutdownNow();
        }
    }

    /**
     * The unit editor's "New mapping" without a sample (the task has no source connection) makes
     * the unit's first mapping, named after its collection.
     */
    @Test
    void newMappingWithoutSampleMakesTheFirstMapping() throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        MigrationToSqlTask task = null;
        try {
            MigrationToSqlJob job = new MigrationToSqlJob();
            job.addExportUnit(ExportUnit.create(job, "shop", "orders"));
            task = MigrationToSqlTask.create("orders to SQL", job);
            TaskManager.getInstance().save(task);
            MigrationToSqlTab state = new MigrationToSqlTab();
            state.put("taskId", task.getId().toString());
            MigrationTabView view = state.newTab(new TabContext("parent", shell, "tabItem", null));
            ExportUnit unit = view.job.getExportUnits().get(0);
            display.timerExec(500, () -> {
                for (Shell open : display.getShells()) {
                    if ("New Mapping".equals(open.getText())) {
                        press(open, "OK");
                    }
                }
            });
            view.editors.get(unit).onNewMapping();
            assertEquals("orders", unit.getMongoSchemaMapping().getField().getName());
        } finally {
            if (task != null) {
                TaskManager.getInstance().delete(task);
            }
        }
    }

    /** The incremental-execution dialog opens with the unit's state, so OK alone leaves an off unit off. */
    @Test
    void incrementalExecutionDialogKeepsAnOffUnitOff() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            ExportUnit unit = ExportUnit.create(new MigrationToSqlJob(), "shop", "orders");
            new ExportOptionsPanel(shell, unit, () -> { }, false, false, () -> { }, () -> { }, () -> Set.of());
            display.timerExec(500, () -> {
                for (Shell open : display.getShells()) {
                    if ("Incremental Execution".equals(open.getText())) {
                        press(open, "OK");
                    }
                }
            });
            press(shell, "Edit...");
            assertFalse(unit.isIncrementalExecutionEnabled());
        } finally {
            shell.dispose();
        }
    }

    /**
     * "Add Collections..." lists the collections of every database the server lists (admin among
     * them) and adds the chosen ones as units.
     */
    @Test
    void addCollectionsListsEveryDatabase() throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        MigrationToSqlTask task = null;
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
            client.getDatabase("lab").getCollection("samples").insertOne(new Document("_id", 1));
            Connection3 info = new Connection3();
            info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
            ConnectionManager2.getInstance().addConnection(info);
            MigrationToSqlJob job = new MigrationToSqlJob();
            job.setSourceConnectionId(info.getId());
            task = MigrationToSqlTask.create("to SQL", job);
            TaskManager.getInstance().save(task);
            MigrationToSqlTab state = new MigrationToSqlTab();
            state.put("taskId", task.getId().toString());
            MigrationTabView view = state.newTab(new TabContext("parent", shell, "tabItem", null));
            display.timerExec(500, () -> {
                for (Shell open : display.getShells()) {
                    if ("Add Collections".equals(open.getText())) {
                        ((org.eclipse.swt.widgets.List) after(open, "Collections to migrate:")).selectAll();
                        press(open, "OK");
                    }
                }
            });
            press(view, "Add Collections...");
            assertEquals(List.of("lab.samples", "shop.orders"),
                    view.job.getExportUnits().stream().map(ExportUnit::getSourceNamespace).sorted().toList());
        } finally {
            if (task != null) {
                TaskManager.getInstance().delete(task);
            }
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
                if ((child.getStyle() & SWT.CHECK) != 0) {
                    ((Button) child).setSelection(!((Button) child).getSelection());
                }
                ((Button) child).notifyListeners(SWT.Selection, null);
            } else if (child instanceof Composite) {
                press((Composite) child, text);
            }
        }
    }
}

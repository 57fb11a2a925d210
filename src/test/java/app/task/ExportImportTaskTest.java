package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TaskEvents;
import app.tasks.ScheduledTask;
import app.utils.ServiceType;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.ServerNode;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import eldanex.mongodb.app.AppController;
import t3.utils.export.TransferJob;
import t3.utils.export.connection.JsonImportView;
import t3.utils.export.fieldtree.view.FieldTreeExportView;
import t3.utils.export.unit.BsonImportUnit;
import t3.utils.export.unit.DestinationConfiguration;
import t3.utils.export.unit.DocumentImportUnit;
import t3.utils.store.AppSettings;

/**
 * An export task made by Tasks > New task from the navigator's selection is saved, read back from
 * tasks.xml and run into its file; a BSON archive import runs mongorestore (the stand-in, found
 * through the MongoDB tools setting), and a JSON import whose file is chosen on its tab (which
 * names the collection it writes to) is saved, read back and run: their documents arrive in the
 * target collection.
 */
class ExportImportTaskTest {

    @TempDir
    Path home;

    private MongoServer server;
    private MongoClient client;
    private String uri;
    private Shell shell;
    private AppWindow window;
    private ServerNode serverNode;

    @BeforeEach
    void setUp() throws Exception {
        System.setProperty("user.home", home.toString());
        Field f = TaskManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        uri = "mongodb://127.0.0.1:" + server.getLocalAddress().getPort();
        client = MongoClients.create(uri);
        MongoCollection<Document> orders = client.getDatabase("shop").getCollection("orders");
        orders.insertOne(new Document("_id", 1).append("item", "tea"));
        orders.insertOne(new Document("_id", 2).append("item", "jam"));
        shell = new Shell(Display.getDefault());
        shell.setLayout(new GridLayout());
        window = AppWindow.create(shell);
        new AppController(window);
        window.createContents();
        Connection3 info = new Connection3();
        info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        serverNode = new ServerNode(new Connection2(info, client));
        window.showItems(new ArrayList<>(List.of(serverNode)));
    }

    @AfterEach
    void tearDown() throws Exception {
        while (shell.getDisplay().readAndDispatch()) {
        }
        shell.dispose();
        // The task tabs' opener keeps the window it was made with.
        Field f = TaskEvents.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        client.close();
        server.shutdownNow();
    }

    @Test
    void exportTaskIsSavedReadBackAndRun() throws Exception {
        CollectionTreeNode node = serverNode.findDatabaseNode("shop").findCollection("orders");
        window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(node));
        // Tasks > New task: Export, applied in the New Task dialog
        shell.getDisplay().asyncExec(() -> newTask(shell.getDisplay(), ScheduledTask.EXPORT.getDescription()));
        window.cleanupShell();
        FieldTreeExportView view = window.lookup(window.getDocumentTabs(), FieldTreeExportView.class);
        assertNotNull(view);
        TaskHandle task = view.getTask();
        assertTrue(TaskManager.getInstance().save(task));

        Field f = TaskManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        TaskHandle readBack = TaskManager.getInstance().findTask(task.getId(), null);
        assertTrue(readBack instanceof ExportTask, String.valueOf(readBack));
        readBack.execute(false);

        Path file = home.resolve("orders.json");
        // A JSON unit writes mongo shell JSON, one field a line.
        waitFor(() -> lines(file).size() == 8);
        assertEquals(List.of("{", "    \"_id\" : NumberInt(1),", "    \"item\" : \"tea\"", "}"), lines(file).subList(0, 4));
    }

    @Test
    void bsonArchiveImportRunsMongorestoreFromTheToolsSetting() throws Exception {
        Path archive = home.resolve("shop.archive");
        standins.MongoDumpStandIn.main(new String[] {"--uri=" + uri, "--db=shop", "--archive=" + archive});
        Connection3 saved = serverNode.getConnection().getConnectionInfo();
        ConnectionManager2.getInstance().addConnection(saved);
        Path tool = Paths.get("stubs/standins/bin/mongorestore").toAbsolutePath();
        AppSettings.getInstance().getPreferences().put("tool.mongorestore", "mongorestore:user_specified:|" + tool);

        BsonArchiveImportTask task = new BsonArchiveImportTask("Restore", serverNode.getConnection(), "copy", null);
        ((BsonImportUnit) task.getImportJob().getUnits().get(0)).getArguments()
                .add(new ServiceType("--archive", archive.toString()));
        task.execute(false);

        MongoCollection<Document> copy = client.getDatabase("copy").getCollection("orders");
        waitFor(() -> copy.countDocuments() == 2);
        assertEquals("jam", copy.find(new Document("_id", 2)).first().getString("item"));
    }

    @Test
    void jsonImportChosenOnItsScreenIsSavedReadBackAndRun() throws Exception {
        Path file = home.resolve("people.json");
        Files.writeString(file, "{\"_id\": 1, \"name\": \"Ann\"}\n{\"_id\": 2, \"name\": \"Bob\"}\n");
        ConnectionManager2.getInstance().addConnection(serverNode.getConnection().getConnectionInfo());
        DocumentImportUnit unit = new DocumentImportUnit(DocumentImportUnit.Kind.JSON);
        unit.setTarget(new DestinationConfiguration(serverNode.getConnection().getId(), "crm", null, null));
        JsonImportTask task = new JsonImportTask("People", new TransferJob(List.of(unit)));
        TaskEvents.getInstance().openTask(window.getDocumentTabs(), -1, task);
        JsonImportView view = window.lookup(window.getDocumentTabs(), JsonImportView.class);
        assertTrue(shown(view).endsWith("Target: crm, a collection named after the source"), shown(view));
        view.setSource(file.toString());
        assertTrue(shown(view).endsWith("Target: crm.people"), shown(view));
        assertTrue(TaskManager.getInstance().save(task));

        Field f = TaskManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        TaskManager.getInstance().findTask(task.getId(), null).execute(false);

        MongoCollection<Document> people = client.getDatabase("crm").getCollection("people");
        waitFor(() -> people.countDocuments() == 2);
        assertEquals("Bob", people.find(new Document("_id", 2)).first().getString("name"));
    }

    /** Chooses the kind in the New Task dialog and presses Apply. */
    private static void newTask(Display display, String kind) {
        for (Shell s : display.getShells()) {
            if ("New Task".equals(s.getText()) && s.getDefaultButton() != null) {
                Combo kinds = (Combo) Arrays.stream(((Composite) ((Composite) s.getChildren()[0]).getChildren()[0])
                        .getChildren()).filter(Combo.class::isInstance).findFirst().get();
                if (kinds.indexOf(kind) < 0) {
                    s.close(); // the kind is not offered: no editor opens
                    return;
                }
                kinds.select(kinds.indexOf(kind));
                kinds.notifyListeners(SWT.Selection, null);
                s.getDefaultButton().notifyListeners(SWT.Selection, null);
                return;
            }
        }
        display.asyncExec(() -> newTask(display, kind));
    }

    /** The job as the task's tab shows it. */
    private static String shown(Composite view) {
        return Arrays.stream(view.getChildren()).filter(Text.class::isInstance).map(c -> ((Text) c).getText())
                .findFirst().orElse("");
    }

    private static List<String> lines(Path file) {
        try {
            return Files.isRegularFile(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : List.of();
        } catch (java.io.IOException e) {
            return List.of();
        }
    }

    /** Runs the UI's events until the condition holds, for at most 30 s. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!shell.getDisplay().readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }
}

package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import app.eldanex.gui.AppWindow;
import app.task.DataMaskingTask;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.indextree.ServerNode;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import eldanex.mongodb.app.AppController;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.CollectionChooserDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.CollectionRole;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.FieldPath;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;

/**
 * A masking task's tab, made on the task's own job as the Tasks list opens it: a unit removed in
 * the tab is not run, the other unit masks its target, and the navigator's connection stays open.
 */
class DataMaskingTabRunTest {

    @TempDir
    Path home;

    @Test
    void runFollowsTheTabAndLeavesTheNavigatorConnectionOpen() throws Exception {
        System.setProperty("user.home", home.toString());
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Shell shell = new Shell(Display.getDefault());
        try {
            MongoDatabase shop = client.getDatabase("shop");
            shop.getCollection("people").insertMany(List.of(new Document("_id", 1).append("email", "ann@x.org"),
                    new Document("_id", 2).append("email", "bob@y.org")));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            AppController controller = new AppController(window);
            window.createContents();
            Connection3 info = new Connection3();
            info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
            ConnectionManager2.getInstance().addConnection(info);
            Connection2 navigatorConnection = new Connection2(info, client);
            controller.getNodes().add(new ServerNode(navigatorConnection));
            window.showItems(controller.getNodes());

            String rule = "rules: [{fieldPath: 'email', substitutionType: 'SHOW_FIRST_CHARACTERS',"
                    + " settings: {SHOW_FIRST_CHARACTERS: {showFirstCharsValue: 2}}}]";
            Map job = Document.parse("{id: '0b7e1a2c-1111-4222-8333-444455556666', sourceConnectionId: '" + info.getId()
                    + "', targetConnectionId: '" + info.getId() + "', units: ["
                    + "{source: {database: 'shop', collection: 'people'}, target: {database: 'shop', collection: 'masked'}, " + rule + "},"
                    + "{source: {database: 'shop', collection: 'people'}, target: {database: 'shop', collection: 'other'}, " + rule + "}]}");
            DataMaskingTask task = new DataMaskingTask("Mask people", DataMaskingJob.fromMap(job));
            EditorContainer tabs = window.getDocumentTabs();
            ContentTabItem item = tabs.addTab(tabs.getActiveFolder());
            DataMaskingTab tab = DataMaskingTab.create(item.getFolder(), item, task.getJob().getMaskingConfig(), task);
            item.setControl(tab);

            Tree tree = child(tab, Tree.class);
            tree.setSelection(tree.getItem(1));
            toolItem(tab, "Remove").notifyListeners(SWT.Selection, null);
            String[] question = new String[1];
            Display display = shell.getDisplay();
            display.asyncExec(() -> answer(display, "Run Task", question));
            toolItem(tab, "Run").notifyListeners(SWT.Selection, null);
            assertEquals("Do you want to run 1 data masking unit now?", question[0]);

            MongoCollection<Document> masked = shop.getCollection("masked");
            waitFor(display, () -> masked.countDocuments() == 2);
            assertEquals("an*******", masked.find(new Document("_id", 1)).first().getString("email"));
            assertEquals("ann@x.org", shop.getCollection("people").find(new Document("_id", 1)).first().getString("email"));
            // The run's end refreshes the navigator's connection; it must stay usable.
            long settle = System.currentTimeMillis() + 2000;
            waitFor(display, () -> System.currentTimeMillis() > settle);
            assertEquals(0, shop.getCollection("other").countDocuments());
            assertTrue(navigatorConnection.isConnected());
            assertEquals(2, navigatorConnection.getDatabase("shop").getCollection("masked").countDocuments());
        } finally {
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    /** The chooser the tab's Add opens: a typed letter in its tree leaves it open, Enter confirms. */
    @Test
    void collectionChooserConfirmsOnlyOnEnter() throws Exception {
        System.setProperty("user.home", home.toString());
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Shell shell = new Shell(Display.getDefault());
        try {
            client.getDatabase("shop").getCollection("people").insertOne(new Document("_id", 1));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            AppController controller = new AppController(window);
            window.createContents();
            Connection3 info = new Connection3();
            info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
            ConnectionManager2.getInstance().addConnection(info);
            controller.getNodes().add(new ServerNode(new Connection2(info, client)));
            window.showItems(controller.getNodes());
            CollectionChooserDialog dialog = new CollectionChooserDialog(shell, CollectionRole.SOURCE,
                    FieldPath.of(info.getId(), null, null));
            dialog.setBlockOnOpen(false);
            dialog.open();
            Tree tree = child(dialog.getShell(), Tree.class);
            TreeItem[] people = new TreeItem[1];
            waitFor(shell.getDisplay(), () -> (people[0] = expandTo(tree.getItems(), "people")) != null);
            tree.setSelection(people[0]);
            tree.notifyListeners(SWT.Selection, new Event());

            Event key = new Event();
            key.keyCode = key.character = 'a';
            tree.notifyListeners(SWT.KeyDown, key);
            assertNotNull(dialog.getShell());
            key.keyCode = key.character = SWT.CR;
            tree.notifyListeners(SWT.KeyDown, key);
            assertNull(dialog.getShell());
            assertEquals("people", dialog.getSelection().getColumnName());
        } finally {
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    private static TreeItem expandTo(TreeItem[] items, String text) {
        for (TreeItem i : items) {
            if (text.equals(i.getText())) {
                return i;
            }
            Event expand = new Event();
            expand.item = i;
            i.getParent().notifyListeners(SWT.Expand, expand);
            TreeItem found = expandTo(i.getItems(), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void answer(Display display, String title, String[] message) {
        for (Shell s : display.getShells()) {
            if (title.equals(s.getText()) && s.getDefaultButton() != null) {
                Label text = child(s, Label.class, l -> !l.getText().isEmpty());
                message[0] = text == null ? null : text.getText();
                s.getDefaultButton().notifyListeners(SWT.Selection, null);
                return;
            }
        }
        display.asyncExec(() -> answer(display, title, message));
    }

    static ToolItem toolItem(org.eclipse.swt.widgets.Composite parent, String text) {
        for (ToolItem i : child(parent, ToolBar.class).getItems()) {
            if (text.equals(i.getText())) {
                return i;
            }
        }
        throw new AssertionError("no tool item " + text);
    }

    static <T extends Control> T child(org.eclipse.swt.widgets.Composite parent, Class<T> type) {
        return child(parent, type, c -> true);
    }

    static <T extends Control> T child(org.eclipse.swt.widgets.Composite parent, Class<T> type,
            java.util.function.Predicate<T> test) {
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            T found = c instanceof org.eclipse.swt.widgets.Composite
                    ? child((org.eclipse.swt.widgets.Composite) c, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void waitFor(Display display, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }
}

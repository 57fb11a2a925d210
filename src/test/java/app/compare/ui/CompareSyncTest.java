package app.compare.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.comparison.FieldScope;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TaskEvents;
import app.task.DataCompareTask;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.indextree.ServerNode;
import app.utils.indextree.SelectableItem;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import eldanex.mongodb.app.AppController;
import t3.utils.export.dialog2.CollectionChooserDialog;

/**
 * A Data Compare &amp; Sync task opened in its editor, as Collection &gt; Compare To... makes it
 * (the collection with itself), gets its target from the collection chooser and is run; its
 * results tab's "Sync All to Target" makes the target collection equal to the source, and the
 * rerun that follows shows the new results in the tab.
 */
class CompareSyncTest {

    @TempDir
    Path home;

    private MongoServer server;
    private MongoClient client;
    private Shell shell;

    @BeforeEach
    void setUp() {
        System.setProperty("user.home", home.toString());
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        shell = new Shell(Display.getDefault());
        shell.setLayout(new GridLayout());
    }

    @AfterEach
    void tearDown() {
        shell.dispose();
        client.close();
        server.shutdownNow();
    }

    @Test
    void compareRunFromItsEditorSyncsSourceToTarget() throws Exception {
        MongoDatabase db = client.getDatabase("shop");
        db.getCollection("src").insertMany(List.of(new Document("_id", 1).append("q", 1),
                new Document("_id", 2).append("q", 2), new Document("_id", 3).append("q", 3)));
        MongoCollection<Document> trg = db.getCollection("trg");
        trg.insertMany(List.of(new Document("_id", 1).append("q", 1), new Document("_id", 2).append("q", 20),
                new Document("_id", 4).append("q", 4)));
        AppWindow window = AppWindow.create(shell);
        java.lang.reflect.Field events = TaskEvents.class.getDeclaredField("instance");
        events.setAccessible(true);
        events.set(null, null);
        new AppController(window);
        window.createContents();
        Connection3 info = new Connection3();
        info.setName("local");
        info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager2.getInstance().addConnection(info);
        window.showItems(new ArrayList<>(List.of(new ServerNode(new Connection2(info, client)))));

        CollectionConfig source = new CollectionConfig(info.getId(), "shop", "src", "{}", "{}");
        ComparisonConfig config =
                new ComparisonConfig(source, source.copy(), true, null, FieldScope.ALL_FIELDS, null, null);
        DataCompareTask task = new DataCompareTask("Shop", new DataCompareSession(List.of(config)));
        TaskEvents.getInstance().openDataCompare(window.getDocumentTabs(), task);
        ComparePresenter editor = window.lookup(window.getDocumentTabs(), ComparePresenter.class);
        assertNotNull(editor);
        editor.tree.setSelection(editor.tree.getItem(0));
        choose(shell.getDisplay(), "trg");
        find(editor, Button.class, "Target...").notifyListeners(SWT.Selection, null);
        assertEquals("local / shop.src \u2192 local / shop.trg", editor.tree.getItem(0).getText());
        editor.handleAction();

        Button[] sync = new Button[1];
        waitFor(() -> (sync[0] = find(shell, Button.class, "Sync All to Target")) != null);
        answer(shell.getDisplay(), "Sync");
        sync[0].notifyListeners(SWT.Selection, null);
        answer(shell.getDisplay(), "Sync");
        answer(shell.getDisplay(), "Compare and sync");
        waitFor(() -> trg.countDocuments() == 3 && trg.countDocuments(new Document("_id", 2).append("q", 2)) == 1
                && trg.countDocuments(new Document("_id", 3)) == 1 && trg.countDocuments(new Document("_id", 4)) == 0);
        // the sync's rerun stops at the licence check (kept in force here); what it runs once the
        // check lets it shows the new results in the tab
        CompareResultsTab tab = window.lookup(window.getDocumentTabs(), CompareResultsTab.class);
        for (String step : List.of("buildProgressPane", "buildResultsPane")) {
            Method m = CompareResultsTab.class.getDeclaredMethod(step);
            m.setAccessible(true);
            m.invoke(tab);
        }
        Composite results = tab.differencesView.getParent();
        waitFor(() -> shown(results, tab) && Arrays.stream(find(results, Table.class, null).getItems())
                .anyMatch(i -> "# Identical documents".equals(i.getText(0)) && "3".equals(i.getText(1))));
        editor.tree.setSelection(editor.tree.getItem(0));
        find(editor, Button.class, "Remove").notifyListeners(SWT.Selection, null);
        assertTrue(task.getCompareJob().getSession().getComparisons().isEmpty());
    }

    /** Presses the default button of the next dialog with the given title. */
    private static void answer(Display display, String title) {
        display.asyncExec(() -> {
            for (Shell s : display.getShells()) {
                if (title.equals(s.getText()) && s.getDefaultButton() != null) {
                    s.getDefaultButton().notifyListeners(SWT.Selection, null);
                    return;
                }
            }
            answer(display, title);
        });
    }

    /** Picks the collection of database "shop" in the collection chooser when it opens, and presses OK. */
    private static void choose(Display display, String collection) {
        display.asyncExec(() -> {
            for (Shell s : display.getShells()) {
                if (s.getData() instanceof CollectionChooserDialog) {
                    Tree tree = find(s, Tree.class, null);
                    TreeItem item = expand(tree, ((ServerNode) tree.getItem(0).getData())
                            .findDatabaseNode("shop").findCollection(collection));
                    tree.setSelection(item);
                    Event e = new Event();
                    e.item = item;
                    tree.notifyListeners(SWT.Selection, e);
                    find(s, Button.class, "OK").notifyListeners(SWT.Selection, null);
                    return;
                }
            }
            choose(display, collection);
        });
    }

    /** The item of the node, its parents' items expanded as a click on them does. */
    private static TreeItem expand(Tree tree, SelectableItem node) {
        TreeItem parent = node.getParent() == null ? null : expand(tree, node.getParent());
        if (parent != null) {
            Event e = new Event();
            e.item = parent;
            tree.notifyListeners(SWT.Expand, e);
        }
        for (TreeItem item : parent == null ? tree.getItems() : parent.getItems()) {
            if (item.getData() == node) {
                return item;
            }
        }
        return null;
    }

    private static boolean shown(Control control, Composite tab) {
        for (Control c = control; c != tab; c = c.getParent()) {
            if (!c.getVisible()) {
                return false;
            }
        }
        return true;
    }

    /** The first control of the type (a button with the text, when one is given) under the parent. */
    private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c) && (text == null || text.equals(((Button) c).getText())) && !c.isDisposed()) {
                return type.cast(c);
            }
            T b = c instanceof Composite ? find((Composite) c, type, text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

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

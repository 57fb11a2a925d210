package t3.eldanex.gui.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import org.bson.Document;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import eldanex.mongodb.app.AppController;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.indextree.ServerNode;
import t3.utils.ar.tabs.ContentTabItem;

/**
 * Collection Statistics on a database of the navigator opens the all-collections view, which
 * lists one collStats document per collection of the database (its views left out); the Edit
 * menu copies a field picked in the tree (an embedded document, shown as one, as its JSON); View >
 * Table View shows them as a table.
 */
class AllCollectionStatsViewTest {

    @Test
    void listsTheStatisticsOfEachCollection() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        client.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("a", 1), new Document("a", 2)));
        client.getDatabase("shop").getCollection("users").insertOne(new Document("n", "x"));
        client.getDatabase("shop").createView("old_orders", "orders", List.of());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            ServerNode node = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(node)));
            window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(node.findDatabaseNode("shop")));

            window.openCollectionStats();

            ContentTabItem tab = window.findTab(item -> item.getControl() instanceof AllCollectionStatsView);
            assertNotNull(tab);
            AllCollectionStatsView view = (AllCollectionStatsView) tab.getControl();
            long end = System.currentTimeMillis() + 15000;
            while (view.resultSource.getTotalCount() == 0 && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    display.timerExec(20, () -> { });
                    display.sleep();
                }
            }
            List<String> titles = new ArrayList<>();
            for (Document2 d : view.resultView.getTableModel()) {
                titles.add(d.getTitle());
            }
            assertEquals(List.of("(1) shop.orders", "(2) shop.users"), titles);
            // Edit > Copy Value and Copy Field Path act on a field picked in the tree
            view.resultView.getTreeViewer().getViewer()
                    .setSelection(new StructuredSelection(view.resultView.getTableModel().get(0).getChild("count")));
            Menu edit = Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().equals("&Edit")).findFirst().get()
                    .getMenu();
            edit.notifyListeners(SWT.Show, new Event());
            for (String[] copy : new String[][] {{"Copy Val&ue", "2"}, {"Copy Field &Path", "count"}}) {
                MenuItem item = Arrays.stream(edit.getItems()).filter(i -> i.getText().startsWith(copy[0])).findFirst().get();
                assertTrue(item.isEnabled(), copy[0]);
                item.notifyListeners(SWT.Selection, new Event());
                assertEquals(copy[1], new Clipboard(display).getContents(TextTransfer.getInstance()));
            }
            // an embedded document (indexSize) shows as a document, and Copy Value gives it as the driver reads it
            DocumentField sizes = view.resultView.getTableModel().get(0).getChild("indexSize");
            assertEquals("{ 1 fields }", ((ColumnLabelProvider) view.resultView.getTreeViewer().getViewer().getLabelProvider(1)).getText(sizes));
            view.resultView.getTreeViewer().getViewer().setSelection(new StructuredSelection(sizes));
            edit.notifyListeners(SWT.Show, new Event());
            Arrays.stream(edit.getItems()).filter(i -> i.getText().startsWith("Copy Val&ue")).findFirst().get().notifyListeners(SWT.Selection, new Event());
            assertEquals(client.getDatabase("shop").runCommand(new Document("collStats", "orders")).get("indexSize", Document.class).toJson(),
                    Document.parse((String) new Clipboard(display).getContents(TextTransfer.getInstance())).toJson());
            // View > Table View shows them as a table
            Arrays.stream(Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().equals("&View")).findFirst().get()
                    .getMenu().getItems()).filter(i -> i.getText().startsWith("T&able View")).findFirst().get()
                    .notifyListeners(SWT.Selection, new Event());
            assertTrue(view.resultView.isTableView());
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }
}

package t3.eldanex.gui.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import eldanex.mongodb.app.AppController;
import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.ServerNode;
import standins.CommandBackend;
import t3.utils.codec.DocumentConverter;
import t3.utils.export.node.ExportRequestFactory;
import t3.utils.export.wizard.model.ExportWizardModel;
import t3.utils.export.wizard.model.config.ExportConfiguration;
import t3.utils.gui.wizard.SourceDialog;
import t3.utils.mapreduce.OutputAction;
import t3.utils.pylo.export.QueryResultSet;
import t3.utils.pylo.export.ResultCursor;
import t3.utils.state.StateManager;

/**
 * A map-reduce job on two documents, run from the Map-Reduce tab that the program opens on the
 * selected collection with the functions typed into its pages, shows the reduced results in the
 * tab's result view, with room for its rows in a 933x600 window; the view offers Export Documents, and
 * Collection > Export... exports the results (and is off while the tab has none, on for a collection tab). The tab
 * comes back at the next start with the functions, input query and options it shows when the window closes.
 */
class MapReduceTabTest {

    @Test
    void jobResultsAreShownInTheTab() throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            client.getDatabase("shop").getCollection("orders").insertMany(List.of(
                    new Document("item", "pen").append("qty", 2), new Document("item", "pen").append("qty", 5)));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            shell.setSize(933, 600);
            ServerNode serverNode = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(serverNode)));
            window.getNavigator().getTreeViewer().setSelection(
                    new StructuredSelection(serverNode.findDatabaseNode("shop").findCollection("orders")));
            window.openMapReduce();
            MapReduceTab tab = find(shell, MapReduceTab.class);
            // Collection > Export... follows the active tab: off on the map-reduce tab without results, on for a collection tab
            Menu collectionMenu = Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().equals("Co&llection")).findFirst().get().getMenu();
            MenuItem export = Arrays.stream(collectionMenu.getItems()).filter(i -> i.getText().equals("&Export...")).findFirst().get();
            window.openCollection("test");
            collectionMenu.notifyListeners(SWT.Show, new Event());
            assertTrue(export.isEnabled());
            window.getDocumentTabs().selectTab(tab.getTabItem());
            collectionMenu.notifyListeners(SWT.Show, new Event());
            assertFalse(export.isEnabled());

            // each page (Options, Input data, map(), reduce(), finalize(), scope) shows its fields and
            // editors, filling the page
            shell.layout(true, true);
            for (Object panel : tab.panels.values()) {
                ParametersTab page = (ParametersTab) panel;
                tab.stagesFolder.setSelection(page.tabItem);
                assertTrue(page.getSize().y > 0 && Arrays.stream(page.getChildren())
                        .allMatch(c -> c.getSize().x == page.getSize().x && c.getSize().y > 0), page.getTabName());
            }
            ((FieldSpecList) tab.panels.get("map()")).editor.setText("function () { emit(this.item, this.qty); }");
            ((ReduceFunctionTab) tab.panels.get("reduce()")).editor
                    .setText("function (key, values) { return Array.sum(values); }");

            // what the tab's run button does once the licence check (kept in force here) lets it
            Map<String, Object> options = new Hashtable<>();
            for (Object panel : tab.panels.values()) {
                if (((ParametersTab) panel).isUsedInJob()) {
                    assertEquals(List.of(), ((ParametersTab) panel).collectParameters(options));
                }
            }
            assertEquals(OutputAction.INLINE, options.get("outAction"));
            MapReduceResultPanel results = new MapReduceResultPanel(tab, options, tab.getTabItem());
            tab.jobRunner.mapReduce(tab.getConnection(), "shop", "orders", (String) options.get("map"),
                    (String) options.get("reduce"), options, results);
            long end = System.currentTimeMillis() + 15_000;
            while (results.inlineOutput == null && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(20);
                }
            }
            assertEquals(1, results.inlineOutput.size());
            Document result = DocumentConverter.toDocument(results.inlineOutput.get(0));
            assertEquals("pen", result.get("_id"));
            assertEquals(7.0, ((Number) result.get("value")).doubleValue());
            assertTrue(results.getInlineView(false) != null, "the results are shown");
            // in a 933x600 window the results tree has room for its header and the document
            shell.layout(true, true);
            Tree tree = find(results, Tree.class);
            assertTrue(tree.getSize().y >= tree.getHeaderHeight() + tree.getItemHeight(), "tree " + tree.getSize());
            // the results view offers Export Documents; Collection > Export..., with the tab active, opens the export
            // wizard on its results (any other window is closed), whose documents are the job's one result
            tree.getMenu().notifyListeners(SWT.Show, new Event());
            assertTrue(Arrays.stream(tree.getMenu().getItems()).anyMatch(i -> "Export Documents".equals(i.getText())));
            List<ExportConfiguration> configs = new ArrayList<>();
            display.timerExec(300, () -> Arrays.stream(display.getShells()).filter(open -> open != shell).forEach(open -> {
                if (open.getData() instanceof SourceDialog) {
                    configs.add(((ExportWizardModel) ((SourceDialog) open.getData()).getCurrentPage().getWizard()).getExportConfig());
                }
                open.close();
            }));
            MenuItem collection = Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().equals("Co&llection")).findFirst().get();
            Arrays.stream(collection.getMenu().getItems()).filter(i -> i.getText().equals("&Export...")).findFirst().get()
                    .notifyListeners(SWT.Selection, new Event());
            // its page's documents are offered as such, not as the selected ones
            assertEquals("Documents of this page (The documents of the page shown)",
                    configs.get(0).cellsSource.getLabel() + " (" + configs.get(0).cellsSource.getDescription() + ")");
            // and all its documents as the results of the tab's collection, which names the file too
            assertEquals(List.of("Results of shop.orders (All the documents of the results)", "shop.orders"), List.of(configs.get(0).documentsSource.getLabel()
                    + " (" + configs.get(0).documentsSource.getDescription() + ")", configs.get(0).documentsSource.getCollectionName()));
            List<?> exported = configs.get(0).documentsSource.collectValues(ExportRequestFactory.create(null, 0, 0, false, null, null));
            ((QueryResultSet) exported.get(0)).prepare(message -> { });
            int count = 0;
            for (ResultCursor cursor = ((QueryResultSet) exported.get(0)).openCursor(); cursor.hasNext(); cursor.next()) {
                count++;
            }
            assertEquals(1, count);
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    @Test
    void theTabComesBackWithTheFunctionsAndOptionsItShowsWhenTheWindowCloses(@TempDir Path state) {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        client.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("item", "pen").append("qty", 2),
                new Document("item", "ink").append("qty", 5), new Document("item", "pen").append("qty", 4)));
        client.getDatabase("stock").getCollection("items").insertOne(new Document("item", "pen"));
        ServerNode serverNode = new ServerNode(new Connection2(new Connection3(), client));
        Display display = Display.getDefault();
        StateManager.getInstance().clear(); // the tabs an earlier test left in the session
        try {
            // three starts on one state folder, the connection open before the tabs are restored
            for (int start = 0; start < 3; start++) {
                StateManager.initialize(state);
                Shell shell = new Shell(display);
                shell.setSize(1400, 900);
                shell.setLayout(new GridLayout());
                AppWindow window = AppWindow.create(shell);
                new AppController(window);
                window.createContents();
                window.showItems(new ArrayList<>(List.of(serverNode)));
                shell.open();
                while (display.readAndDispatch()) {
                    // the tabs the window restores from the session
                }
                if (start == 0) {
                    window.getNavigator().getTreeViewer().setSelection(
                            new StructuredSelection(serverNode.findDatabaseNode("shop").findCollection("orders")));
                    window.openMapReduce();
                }
                MapReduceTab tab = find(shell, MapReduceTab.class);
                FieldSpecList map = (FieldSpecList) tab.panels.get("map()");
                ReduceFunctionTab reduce = (ReduceFunctionTab) tab.panels.get("reduce()");
                DataInTab input = (DataInTab) tab.panels.get("Input data");
                TableViewType options = (TableViewType) tab.panels.get("Options");
                if (start == 0) {
                    map.editor.setText("function () { emit(this.item, this.qty); }");
                    reduce.editor.setText("function (key, values) { return Array.sum(values); }");
                    input.queryText.setText("{qty: {$gt: 2}}");
                    options.selectDatabase("stock");
                } else if (start == 1) {
                    // what the tab's run button does once the licence check (kept in force here) lets it
                    long end = System.currentTimeMillis() + 15_000;
                    while (tab.getConnection() == null && System.currentTimeMillis() < end) {
                        display.readAndDispatch();
                    }
                    Map<String, Object> parameters = new Hashtable<>();
                    tab.panels.values().forEach(panel -> ((ParametersTab) panel).collectParameters(parameters));
                    MapReduceResultPanel results = new MapReduceResultPanel(tab, parameters, tab.getTabItem());
                    tab.jobRunner.mapReduce(tab.getConnection(), "shop", "orders", (String) parameters.get("map"),
                            (String) parameters.get("reduce"), parameters, results);
                    while (results.inlineOutput == null && System.currentTimeMillis() < end) {
                        display.readAndDispatch();
                    }
                    List<Document> driver = new ArrayList<>();
                    client.getDatabase("shop").getCollection("orders").mapReduce("function () { emit(this.item, this.qty); }",
                            "function (key, values) { return Array.sum(values); }").filter(Document.parse("{qty: {$gt: 2}}")).into(driver);
                    assertEquals(driver.toString(), results.inlineOutput.stream().map(DocumentConverter::toDocument).toList().toString());
                    options.limitText.setText("20");
                    // "replace" picked from the Output action combo, last, for a collection
                    options.outputCollectionText.setText("totals");
                    options.outputActionCombo.select(options.outputActions.indexOf(OutputAction.REPLACE));
                    options.outputActionCombo.notifyListeners(SWT.Selection, new Event());
                } else {
                    // the restored tab runs with the output action and output database its Options page shows, its fields enabled to match
                    assertEquals(List.of("function (key, values) { return Array.sum(values); }", "{qty: {$gt: 2}}", "20", "replace", OutputAction.REPLACE, true, Connection2.getDatabaseLabel(tab.getConnection(), "stock"), "stock"),
                            List.of(reduce.editor.getText(), input.queryText.getText(), options.limitText.getText(),
                                    options.outputActionCombo.getText(), options.outputAction, options.outputCollectionText.isEnabled(),
                                    options.databaseCombo.getText(), options.getSelectedDatabase()));
                }
                shell.close();
            }
        } finally {
            StateManager.getInstance().clear();
            while (display.readAndDispatch()) {
            }
            client.close();
            server.shutdownNow();
        }
    }

    @Test
    void theRestoredTabKeepsItsOutputDatabaseWhenADatabaseWasAddedMeanwhile(@TempDir Path state) {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        client.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
        client.getDatabase("stock").getCollection("items").insertOne(new Document("item", "pen"));
        ServerNode serverNode = new ServerNode(new Connection2(new Connection3(), client));
        Display display = Display.getDefault();
        StateManager.getInstance().clear();
        try {
            for (int start = 0; start < 2; start++) {
                StateManager.initialize(state);
                Shell shell = new Shell(display);
                shell.setLayout(new GridLayout());
                AppWindow window = AppWindow.create(shell);
                new AppController(window);
                window.createContents();
                window.showItems(new ArrayList<>(List.of(serverNode)));
                shell.open();
                while (display.readAndDispatch()) {
                }
                if (start == 0) {
                    window.getNavigator().getTreeViewer().setSelection(
                            new StructuredSelection(serverNode.findDatabaseNode("shop").findCollection("orders")));
                    window.openMapReduce();
                    ((TableViewType) find(shell, MapReduceTab.class).panels.get("Options")).selectDatabase("stock");
                    shell.close();
                    // a database listed before "stock" shifts its place in the output database list
                    client.getDatabase("audit").getCollection("log").insertOne(new Document("at", 1));
                } else {
                    MapReduceTab tab = find(shell, MapReduceTab.class);
                    long end = System.currentTimeMillis() + 15_000;
                    while (tab.getConnection() == null && System.currentTimeMillis() < end) {
                        display.readAndDispatch();
                    }
                    assertEquals("stock", ((TableViewType) tab.panels.get("Options")).getSelectedDatabase());
                    shell.close();
                }
            }
        } finally {
            StateManager.getInstance().clear();
            while (display.readAndDispatch()) {
            }
            client.close();
            server.shutdownNow();
        }
    }

    private static <T> T find(Control root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

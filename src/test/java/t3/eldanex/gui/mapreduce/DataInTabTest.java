package t3.eldanex.gui.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import eldanex.mongodb.app.AppController;
import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.docsview.DocsViewControllerMongo;
import app.utils.docsview.DocumentViewStack;
import app.utils.docsview.LiveCollectionView;
import app.utils.indextree.ServerNode;
import standins.CommandBackend;
import t3.utils.codec.DocumentConverter;

/**
 * A Map-Reduce tab's Input data page: its filtered input data holds what its query, sort and limit
 * select, as the driver's find does. The map() page's show input shows that page's filtered data and
 * leaves it open; its show output (and reduce()'s show input) previews each pair that map() emits.
 */
class DataInTabTest {

    private MongoServer server;
    private MongoClient client;
    private final Display display = Display.getDefault();
    private Shell shell;
    private MongoCollection<Document> mills;
    private MapReduceTab tab;

    @BeforeEach
    void openMapReduceTab() {
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        shell = new Shell(display);
        mills = client.getDatabase("eco").getCollection("mills");
        for (int i = 0; i < 5; i++) {
            mills.insertOne(new Document("_id", i).append("town", i < 4 ? "Ribe" : "Odense").append("kg", i * 7 % 5));
        }
        // the notice of the unlicensed feature, which the view shows as it closes, is closed as it opens
        Runnable closeNotices = new Runnable() {
            public void run() {
                Arrays.stream(display.getShells()).filter(open -> open.getParent() == shell).forEach(Shell::close);
                if (!shell.isDisposed()) {
                    display.timerExec(50, this);
                }
            }
        };
        display.timerExec(50, closeNotices);
        shell.setLayout(new GridLayout());
        AppWindow window = AppWindow.create(shell);
        new AppController(window);
        window.createContents();
        shell.setSize(1400, 900);
        ServerNode serverNode = new ServerNode(new Connection2(new Connection3(), client));
        window.showItems(new ArrayList<>(List.of(serverNode)));
        window.getNavigator().getTreeViewer().setSelection(
                new StructuredSelection(serverNode.findDatabaseNode("eco").findCollection("mills")));
        window.openMapReduce();
        tab = find(shell, MapReduceTab.class);
    }

    @AfterEach
    void closeAll() {
        while (display.readAndDispatch()) {
        }
        shell.dispose();
        client.close();
        server.shutdownNow();
    }

    @Test
    void filteredInputDataKeepsTheLimit() throws Exception {
        DataInTab input = (DataInTab) tab.panels.get("Input data");
        input.setQuery("{\"town\": \"Ribe\"}");
        input.setSort("{\"kg\": -1}");
        input.setLimit("2");
        // what Show filtered input data does once the licence check (kept in force here) lets its view load
        LiveCollectionView view = tab.createResultsTab("Filtered input data");
        new DocsViewControllerMongo(null).resumeQuery(tab.getConnection(), input.buildQuery(), 50, 0, view);
        List<Object> driver = new ArrayList<>();
        mills.find(new Document("town", "Ribe")).sort(new Document("kg", -1)).limit(2).forEach(d -> driver.add(d.get("_id")));
        List<Object> shown = new ArrayList<>();
        long end = System.currentTimeMillis() + 15_000;
        while ((view.isOperationRunning() || shown.isEmpty()) && System.currentTimeMillis() < end) {
            display.readAndDispatch();
            shown = find(view, DocumentViewStack.class).getDocuments().stream().map(d -> d.getId()).collect(Collectors.toList());
        }
        assertEquals(driver, shown);
    }

    @Test
    void mapPageShowsTheInputDataPageAndEachEmittedPair() throws Exception {
        DataInTab input = (DataInTab) tab.panels.get("Input data");
        input.setQuery("{\"town\": \"Ribe\"}");
        FieldSpecList map = (FieldSpecList) tab.panels.get("map()");
        map.editor.setText("function () { emit(this.town, this.kg); emit(\"all\", 1); }");
        map.showInput();
        assertSame(input, tab.panels.get("Input data"));
        // what map()'s show output does once the licence check (kept in force here) lets it
        Map<String, Object> options = new Hashtable<>();
        input.collectParameters(options);
        map.collectParameters(options);
        options.put("limit", tab.getLimit());
        MapReduceResultPanel previews = new MapReduceResultPanel(tab, options, "map() sample output", tab.getTabItem());
        tab.jobRunner.mapReducePreview(tab.getConnection(), "eco", "mills", (String) options.get("map"), options, previews, false);
        long end = System.currentTimeMillis() + 15_000;
        while (previews.inlineOutput == null && System.currentTimeMillis() < end) {
            display.readAndDispatch();
        }
        assertNotNull(previews.inlineOutput);
        List<String> emitted = new ArrayList<>();
        mills.find(new Document("town", "Ribe")).forEach(d -> emitted.addAll(List.of(
                new Document("key", "Ribe").append("value", d.getInteger("kg").doubleValue()).toJson(),
                new Document("key", "all").append("value", 1.0).toJson())));
        List<String> shown = new ArrayList<>();
        previews.inlineOutput.forEach(p -> shown.add(DocumentConverter.toDocument(p).toJson()));
        emitted.sort(null);
        shown.sort(null);
        assertEquals(emitted, shown);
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

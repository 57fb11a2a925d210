package t3.eldanex.gui.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.docsview.DocsViewControllerMongo;
import app.utils.docsview.DocumentPair;
import app.utils.docsview.LiveCollectionView;
import app.utils.indextree.Database;
import standins.CommandBackend;

/**
 * A Map-Reduce tab's Input data page: its filtered input data holds what its query, sort and limit
 * select, as the driver's find does.
 */
class DataInTabTest {

    @Test
    void filteredInputDataKeepsTheLimit() throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            MongoCollection<Document> mills = client.getDatabase("eco").getCollection("mills");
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
            Database serverNode = new Database(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(serverNode)));
            window.getNavigator().getTreeViewer().setSelection(
                    new StructuredSelection(serverNode.findDatabaseNode("eco").findCollection("mills")));
            window.openMapReduce();
            MapReduceTab tab = find(shell, MapReduceTab.class);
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
                shown = find(view, DocumentPair.class).getDocuments().stream().map(d -> d.getId()).collect(Collectors.toList());
            }
            assertEquals(driver, shown);
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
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

package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.ServerNode;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;

/**
 * The navigator's context menu runs its listeners: Refresh on a database lists a
 * collection made elsewhere, View Definition shows a view's source and pipeline.
 */
class NavigatorListenersTest {

    @Test
    void refreshListsNewCollectionAndViewDefinitionShowsPipeline() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            MongoDatabase shop = client.getDatabase("shop");
            shop.getCollection("orders").insertOne(new Document("_id", 1));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            window.createContents();
            ServerNode node = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(node)));
            DataManager navigator = window.getNavigator();
            DatabaseNode db = node.findDatabase("shop");
            db.load();

            shop.createView("big", "orders", List.of(new Document("$match", new Document("total", new Document("$gt", 9)))));
            navigator.getTreeViewer().setSelection(new StructuredSelection(db), true);
            pressItem(navigator, "Refresh");
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end && db.findView("big") == null) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            assertNotNull(db.findView("big"));

            navigator.getTreeViewer().setSelection(new StructuredSelection(db.findView("big")), true);
            String[] shown = new String[1];
            display.timerExec(100, new Runnable() {
                @Override
                public void run() {
                    for (Shell s : display.getShells()) {
                        if ("View Definition".equals(s.getText())) {
                            shown[0] = labels(s);
                            s.close();
                            return;
                        }
                    }
                    display.timerExec(100, this);
                }
            });
            pressItem(navigator, "View Definition");
            assertTrue(shown[0] != null && shown[0].contains("\"viewOn\": \"orders\"") && shown[0].contains("$match"),
                    String.valueOf(shown[0]));
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    private static void pressItem(DataManager navigator, String text) {
        Menu menu = navigator.getTree().getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        MenuItem item = Arrays.stream(menu.getItems()).filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
        item.notifyListeners(SWT.Selection, new Event());
    }

    private static String labels(Control control) {
        StringBuilder text = new StringBuilder(control instanceof Label ? ((Label) control).getText() : "");
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                text.append(labels(child));
            }
        }
        return text.toString();
    }
}

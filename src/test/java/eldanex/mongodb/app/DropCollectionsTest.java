package eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.MongoVersion;
import standins.CommandBackend;
import org.bson.Document;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.IndexSummary;
import app.utils.indextree.ItemNode;
import app.utils.indextree.ServerNode;

/**
 * A collection node dropped from the navigator (what the Drop Collection action does once the user
 * confirmed) is gone from the server, and its database node lists the collections anew without it.
 * Hiding an index the server can't find shows the server's error.
 */
class DropCollectionsTest {

    @Test
    void droppedCollectionLeavesServerAndNavigator() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
            client.getDatabase("shop").getCollection("archive").insertOne(new Document("item", "ink"));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            AppController controller = new AppController(window);
            window.createContents();
            ServerNode serverNode = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(serverNode)));
            DatabaseNode shop = serverNode.findDatabaseNode("shop");
            CollectionTreeNode orders = shop.findCollection("orders");
            assertNotNull(orders);

            controller.dropCollections(new ArrayList<>(List.of(orders)));

            // The tree drops the cached collections once the task's callback ran on the UI thread
            long end = System.currentTimeMillis() + 15000;
            while (shop.findCollection("orders") != null && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    display.timerExec(20, () -> { });
                    display.sleep();
                }
            }
            assertNull(shop.findCollection("orders"));
            assertNotNull(shop.findCollection("archive"));
            List<String> names = client.getDatabase("shop").listCollectionNames().into(new ArrayList<>());
            assertFalse(names.contains("orders"), names::toString);
            assertTrue(names.contains("archive"), names::toString);
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    @Test
    void aFailedIndexHideShowsTheServerError() {
        CommandBackend backend = new CommandBackend();
        backend.version(new MongoVersion() {
            public List<Integer> getVersionArray() {
                return List.of(4, 4, 0);
            }

            public int getWireVersion() {
                return 9;
            }
        });
        MongoServer server = new MongoServer(backend);
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            AppController controller = new AppController(window);
            window.createContents();
            ServerNode serverNode = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(serverNode)));
            CollectionTreeNode orders = serverNode.findDatabaseNode("shop").findCollection("orders");
            String[] shown = new String[1];
            Runnable[] answer = new Runnable[1];
            answer[0] = () -> {
                for (Shell dialog : display.getShells()) {
                    if ("Collection".equals(dialog.getText())) {
                        shown[0] = labels(dialog);
                        dialog.close();
                        return;
                    }
                }
                display.timerExec(50, answer[0]);
            };
            display.timerExec(50, answer[0]);

            controller.setIndexesHidden(new ArrayList<>(List.of(new ItemNode(new IndexSummary("missing_1"), orders.getItemList()))), true);

            long end = System.currentTimeMillis() + 15000;
            while (shown[0] == null && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            assertTrue(shown[0].contains("cannot find index"), shown[0]);
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    private static String labels(Composite parent) {
        StringBuilder text = new StringBuilder();
        for (Control control : parent.getChildren()) {
            text.append(control instanceof Label ? ((Label) control).getText() + "\n" : "");
            text.append(control instanceof Composite ? labels((Composite) control) : "");
        }
        return text.toString();
    }
}

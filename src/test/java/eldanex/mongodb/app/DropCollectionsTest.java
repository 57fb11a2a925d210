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
import standins.CommandBackend;
import org.bson.Document;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.ServerNode;

/**
 * A collection node dropped from the navigator (what the Drop Collection action does once the user
 * confirmed) is gone from the server, and its database node lists the collections anew without it.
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
}

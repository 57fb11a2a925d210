package t3.eldanex.gui.index;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.model.IndexOptions;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import org.bson.Document;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import eldanex.mongodb.app.AppController;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.ServerNode;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;

/**
 * An index copied in the navigator and pasted onto another collection (what the index manager's
 * Paste does once the feature check passed) is made there, and the index manager of that
 * collection reports it in its status bar.
 */
class PasteIndexesTest {

    @Test
    void pastedIndexIsMadeAndReportedInTheTargetsIndexManager() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            client.getDatabase("shop").getCollection("orders").createIndex(new Document("customer", 1),
                    new IndexOptions().name("by_customer"));
            client.getDatabase("shop").getCollection("archive").insertOne(new Document("customer", "x"));
            // Dialogs (the feature notice of the unlicensed index manager, the paste summary) are
            // closed as soon as they open
            Runnable closeDialogs = new Runnable() {
                @Override
                public void run() {
                    for (Shell open : display.getShells()) {
                        if (open != shell && !open.isDisposed() && open.getParent() != null) {
                            open.close();
                        }
                    }
                    if (!shell.isDisposed()) {
                        display.timerExec(50, this);
                    }
                }
            };
            display.timerExec(50, closeDialogs);
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            Connection2 connection = new Connection2(new Connection3(), client);
            window.showItems(new ArrayList<>(List.of(new ServerNode(connection))));

            EditorContainer tabs = window.getDocumentTabs();
            ContentTabItem item = tabs.addTab(tabs.getActiveFolder());
            IndexManagerTab tab = IndexManagerTab.create(item.getFolder(), connection, "shop", "archive", null);
            item.setControl(tab);

            window.getNavigator().copyIndex(connection, "shop", "orders", "by_customer");
            window.getNavigator().pasteIndexes(connection, "shop", "archive", List.of("_id_"));

            BooleanSupplier reported = () -> labelTexts(tab.getStatusBar()).contains("Copied index successfully");
            long end = System.currentTimeMillis() + 15000;
            while (!reported.getAsBoolean() && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    display.timerExec(20, () -> { });
                    display.sleep();
                }
            }
            assertTrue(reported.getAsBoolean(), () -> labelTexts(tab.getStatusBar()).toString());
            List<String> names = new ArrayList<>();
            client.getDatabase("shop").getCollection("archive").listIndexes()
                    .forEach(index -> names.add(index.getString("name")));
            assertTrue(names.contains("by_customer"), names::toString);
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    private static List<String> labelTexts(StatusBar bar) {
        List<String> texts = new ArrayList<>();
        for (Control child : bar.getChildren()) {
            if (child instanceof Label) {
                texts.add(((Label) child).getText());
            }
        }
        return texts;
    }
}

package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.gui.SearchBox;
import app.utils.indextree.ServerNode;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;

/**
 * The navigator's search field keeps the databases and collections whose name holds the typed
 * text; emptying it shows all again.
 */
class NavigatorSearchTest {

    @Test
    void typedTextFiltersTheNavigator() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Shell shell = new Shell(Display.getDefault());
        try {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
            client.getDatabase("shop").getCollection("users").insertOne(new Document("_id", 1));
            client.getDatabase("crm").getCollection("people").insertOne(new Document("_id", 1));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            window.createContents();
            window.showItems(new ArrayList<>(List.of(new ServerNode(new Connection2(new Connection3(), client)))));
            Text search = all(shell, SearchBox.class).get(0).getTextField();

            type(search, "ORD");
            TreeItem connection = window.getNavigator().getTree().getItem(0);
            assertEquals(List.of("shop"), names(connection.getItems()));
            assertEquals(List.of("orders"), names(connection.getItem(0).getItems()));

            type(search, "");
            assertEquals(List.of("admin", "crm", "shop"),
                    names(window.getNavigator().getTree().getItem(0).getItems()).stream().sorted().collect(Collectors.toList()));
        } finally {
            while (shell.getDisplay().readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    private static void type(Text search, String text) {
        search.setText(text);
        search.notifyListeners(SWT.KeyUp, new Event());
    }

    private static List<String> names(TreeItem[] items) {
        return Arrays.stream(items).map(i -> ((app.utils.indextree.SelectableItem) i.getData()).getName())
                .collect(Collectors.toList());
    }

    private static <T> List<T> all(Control root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }
}

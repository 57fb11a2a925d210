package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.Database;

/**
 * The navigator's context menu offers the actions of the selected connection node, and leaves out
 * those that change data while the navigator is read-only.
 */
class NavigatorContextMenuTest {

    @Test
    void connectionMenuHidesEditActionsInReadOnlyMode() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            window.createContents();
            Database node = new Database(new Connection2(new Connection3(), client));
            List<Object> nodes = new ArrayList<>(List.of(node));
            window.showItems(nodes);
            DataManager navigator = window.getNavigator();
            navigator.getTreeViewer().setSelection(new StructuredSelection(node));

            List<String> items = menuTexts(navigator);
            assertTrue(items.containsAll(Arrays.asList("Connect...", "Open IntelliShell", "Add Database...")), items::toString);

            navigator.setReadOnly(true);
            items = menuTexts(navigator);
            assertTrue(items.contains("Open IntelliShell"), items::toString);
            assertFalse(items.contains("Add Database..."), items::toString);
        } finally {
            // What the window queued (restoring saved tabs) runs while the window is still there.
            while (shell.getDisplay().readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    private static List<String> menuTexts(DataManager navigator) {
        Menu menu = navigator.getTree().getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        return Arrays.stream(menu.getItems()).map(MenuItem::getText).collect(Collectors.toList());
    }
}

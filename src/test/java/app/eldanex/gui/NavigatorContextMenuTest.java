package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.ServerNode;

/**
 * The navigator's context menu offers the actions of the selected connection node, and leaves out
 * those that change data while the navigator is read-only; the main menu's keys act in the
 * navigator, not in a text box being typed in.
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
            ServerNode node = new ServerNode(new Connection2(new Connection3(), client));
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

    @Test
    void databaseMenuHidesImportInReadOnlyMode() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Shell shell = new Shell(Display.getDefault());
        try {
            client.getDatabase("zoo").getCollection("pets").insertOne(new org.bson.Document("kind", "cat"));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            window.createContents();
            ServerNode node = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(node)));
            DataManager navigator = window.getNavigator();
            navigator.getTreeViewer().setSelection(new StructuredSelection(node.findDatabaseNode("zoo")));
            assertTrue(menuTexts(navigator).contains("Import..."));

            navigator.setReadOnly(true);
            List<String> items = menuTexts(navigator);
            assertTrue(items.contains("Open IntelliShell"), items::toString);
            assertFalse(items.contains("Import..."), items::toString);
        } finally {
            while (shell.getDisplay().readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    /**
     * Delete typed into the collection tab's Query box deletes there, though the main menu has items
     * on Delete, and Ctrl+Z undoes it, and a brace typed over a selection replaces it; in the navigator,
     * on the selected database, it asks to drop it (Database > Drop Database).
     */
    @Test
    void deleteKeyEditsTheQueryBoxAndDropsTheNavigatorsDatabase() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        List<String> asked = new ArrayList<>();
        Listener answer = e -> {
            if (e.widget instanceof Shell && e.widget != shell) {
                asked.add(((Shell) e.widget).getText());
                display.asyncExec(((Shell) e.widget)::close);
            }
        };
        display.addFilter(SWT.Show, answer);
        try {
            client.getDatabase("zoo").getCollection("pets").insertOne(new org.bson.Document("kind", "cat"));
            shell.setSize(1400, 900);
            AppWindow window = AppWindow.create(shell);
            new eldanex.mongodb.app.AppController(window);
            window.createContents();
            ServerNode node = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(node)));
            DatabaseNode zoo = node.findDatabaseNode("zoo");
            window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(zoo.findCollection("pets")));
            window.openCollection("test");
            shell.open();
            CollectionTab tab = window.lookup(window.getDocumentTabs(), CollectionTab.class);
            StyledText query = queryBox(tab);
            query.setFocus();
            query.setCaretOffset(0);
            press(display, SWT.DEL);
            waitFor(display, () -> query.getText().equals("}"));
            press(display, SWT.CTRL, 'z');
            waitFor(display, () -> query.getText().equals("{}"));
            // a brace typed over the selected text replaces it, as in any text box
            press(display, SWT.CTRL, 'a');
            press(display, SWT.SHIFT, '[');
            waitFor(display, () -> query.getText().equals("{"));
            assertEquals(List.of(), asked);

            window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(zoo));
            window.getNavigator().getTree().setFocus();
            press(display, SWT.DEL);
            waitFor(display, () -> asked.equals(List.of("Drop Database")));
            // closed, the tab is not restored into the next window made here
            tab.getTabItem().close(true);
        } finally {
            display.removeFilter(SWT.Show, answer);
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    /** The Query box: the first of the tab's filter, projection and sort boxes. */
    private static StyledText queryBox(Composite parent) {
        for (Control child : parent.getChildren()) {
            StyledText found = child instanceof StyledText ? (StyledText) child
                    : child instanceof Composite ? queryBox((Composite) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses the keys and releases them, as the user does. */
    private static void press(Display display, int... keys) {
        for (int i = 0; i < 2 * keys.length; i++) {
            Event event = new Event();
            event.type = i < keys.length ? SWT.KeyDown : SWT.KeyUp;
            event.keyCode = keys[i < keys.length ? i : 2 * keys.length - 1 - i];
            event.character = (char) event.keyCode;
            display.post(event);
        }
    }

    private static void waitFor(Display display, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }

    private static List<String> menuTexts(DataManager navigator) {
        Menu menu = navigator.getTree().getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        return Arrays.stream(menu.getItems()).map(MenuItem::getText).collect(Collectors.toList());
    }
}

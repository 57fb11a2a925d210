package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.Database;
import de.bwaldvogel.mongo.MongoServer;
import eldanex.mongodb.app.AppController;
import standins.CommandBackend;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.ar.tabs.TabFolder;

/**
 * The main window's collection tabs: View > Refresh runs the active tab's query again, and a tab
 * dragged with the mouse from a split onto another tab row moves there; a middle click and the
 * tab menu act on a collection tab.
 */
class MainWindowTabsTest {

    private MongoServer server;
    private MongoClient client;
    private Shell shell;
    private AppWindow window;
    private Database serverNode;

    private void open() {
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        shell = new Shell(Display.getDefault());
        shell.setLayout(new GridLayout());
        window = AppWindow.create(shell);
        new AppController(window);
        window.createContents();
        shell.open();
        // The tabs the window restores from the session come first.
        while (shell.getDisplay().readAndDispatch()) {
        }
        serverNode = new Database(new Connection2(new Connection3(), client));
    }

    private CollectionTab openCollection(String name) {
        window.showItems(new ArrayList<>(List.of(serverNode)));
        window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(serverNode.findDatabaseNode("zoo").findCollection(name)));
        window.openCollection("test");
        return window.lookup(window.getDocumentTabs(), CollectionTab.class);
    }

    private void close() {
        while (shell.getDisplay().readAndDispatch()) {
        }
        shell.dispose();
        client.close();
        server.shutdownNow();
    }

    @Test
    void viewRefreshRunsTheCollectionQueryAgain() {
        open();
        try {
            MongoCollection<Document> pets = client.getDatabase("zoo").getCollection("pets");
            for (int i = 1; i <= 3; i++) {
                pets.insertOne(new Document("_id", i).append("n", i));
            }
            CollectionTab tab = openCollection("pets");
            tab.setQueryText("{n: {$gte: 2}}");
            tab.execute();
            waitFor(() -> shown(tab) == 2);
            pets.insertOne(new Document("_id", 4).append("n", 4));
            pets.insertOne(new Document("_id", 0).append("n", 0));

            MenuItem view = Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().equals("&View")).findFirst().orElseThrow();
            MenuItem refresh = Arrays.stream(view.getMenu().getItems()).filter(i -> i.getText().startsWith("&Refresh")).findFirst().orElseThrow();
            refresh.notifyListeners(SWT.Selection, new Event());
            waitFor(() -> shown(tab) == 3);
        } finally {
            close();
        }
    }

    @Test
    void tabDraggedFromASplitMovesOntoTheOtherRow() throws Exception {
        open();
        try {
            client.getDatabase("zoo").getCollection("pets").insertOne(new Document("_id", 1));
            client.getDatabase("zoo").getCollection("birds").insertOne(new Document("_id", 1));
            ContentTabItem pets = openCollection("pets").getTabItem();
            ContentTabItem birds = openCollection("birds").getTabItem();
            EditorContainer tabs = window.getDocumentTabs();
            tabs.splitTab(birds, SWT.HORIZONTAL);
            ContentTabItem split = Arrays.stream(tabs.getAllTabs()).filter(t -> t.getText().startsWith("birds")).findFirst().orElseThrow();
            waitFor(() -> split.getBounds().width > 0);

            // The mouse drags the birds tab onto the left half of the pets tab.
            Rectangle from = shell.getDisplay().map(split.getParent(), null, split.getBounds());
            Rectangle to = shell.getDisplay().map(pets.getParent(), null, pets.getBounds());
            Robot robot = new Robot();
            robot.mouseMove(from.x + from.width / 2, from.y + from.height / 2);
            pause(300);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            for (int step = 1; step <= 20; step++) {
                pause(30);
                robot.mouseMove(from.x + from.width / 2 + (to.x + 5 - from.x - from.width / 2) * step / 20, from.y + from.height / 2);
            }
            pause(300);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            waitFor(() -> tabs.getAllTabs().length > 0 && Arrays.stream(tabs.getAllTabs()).allMatch(t -> t.getParent() == pets.getParent()));

            List<ContentTabItem> row = Arrays.asList(pets.getFolder().getContents());
            assertTrue(row.get(row.indexOf(pets) - 1).getText().startsWith("birds"), row::toString);
        } finally {
            close();
        }
    }

    @Test
    void collectionTabsCloseByMiddleClickAndTheTabMenu() {
        open();
        try {
            client.getDatabase("zoo").getCollection("pets").insertOne(new Document("_id", 1));
            CollectionTab first = openCollection("pets");
            CollectionTab second = openCollection("pets");
            TabFolder folder = second.getTabItem().getFolder();
            waitFor(() -> second.getTabItem().getBounds().width > 0);
            // Quickstart keeps the first place of its folder.
            tabMenu(second.getTabItem(), "&Move Tab to the Front");
            assertSame(second, folder.getContents()[1].getContent());
            tabMenu(first.getTabItem(), "Close &All Tabs");
            assertTrue(first.isDisposed() && second.isDisposed());

            ContentTabItem third = openCollection("pets").getTabItem();
            Event middle = new Event();
            middle.button = 2;
            middle.x = third.getBounds().x + 5;
            middle.y = third.getBounds().y + 5;
            folder.notifyListeners(SWT.MouseDown, middle);
            assertTrue(third.isDisposed());
        } finally {
            close();
        }
    }

    /** Right-clicks the tab and picks the item of the tab menu that opens. */
    private void tabMenu(ContentTabItem tab, String text) {
        Menu[] menu = new Menu[1];
        Listener shown = e -> menu[0] = e.widget instanceof Menu ? (Menu) e.widget : menu[0];
        shell.getDisplay().addFilter(SWT.Show, shown);
        Rectangle at = shell.getDisplay().map(tab.getParent(), null, tab.getBounds());
        Event click = new Event();
        click.x = at.x + 5;
        click.y = at.y + 5;
        tab.getParent().notifyListeners(SWT.MenuDetect, click);
        waitFor(() -> menu[0] != null);
        shell.getDisplay().removeFilter(SWT.Show, shown);
        MenuItem item = Arrays.stream(menu[0].getItems()).filter(i -> i.getText().equals(text)).findFirst().orElseThrow();
        menu[0].setVisible(false);
        item.notifyListeners(SWT.Selection, new Event());
    }

    private static int shown(CollectionTab tab) {
        return tab.getResultsView().createContentProvider().getDocuments().size();
    }

    private static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void waitFor(BooleanSupplier done) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }
}

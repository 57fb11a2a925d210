package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.ServerNode;
import de.bwaldvogel.mongo.MongoServer;
import eldanex.mongodb.app.AppController;
import standins.CommandBackend;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.ar.tabs.TabFolder;
import t3.utils.jsoneditor.JsonInputDialog;
import t3.utils.state.StateManager;

/**
 * The main window's collection tabs: View > Refresh runs the active tab's query again, and a tab
 * dragged with the mouse from a split onto another tab row moves there; a middle click and the
 * tab menu act on a collection tab; a page size picked before the first Run shows no error and the Run pages with it;
 * a duplicated tab runs the query it was given; the tabs come back at the next start with the query
 * they show when the window closes. The toolbar rebuilt for a new icon size keeps its mouse handling,
 * and a close callback still runs at the close that follows a vetoed one. Selecting the focused
 * content selects the tab that holds the focused widget.
 */
class MainWindowTabsTest {

    private MongoServer server;
    private MongoClient client;
    private Shell shell;
    private AppWindow window;
    private ServerNode serverNode;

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
        serverNode = new ServerNode(new Connection2(new Connection3(), client));
    }

    private CollectionTab openCollection(String name) {
        window.showItems(new ArrayList<>(List.of(serverNode)));
        window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(serverNode.findDatabaseNode("zoo").findCollection(name)));
        window.openCollection("test");
        return window.lookup(window.getDocumentTabs(), CollectionTab.class);
    }

    private void close() {
        while (Display.getDefault().readAndDispatch()) {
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

    @Test
    void anEditedCollectionTabAsksBeforeItClosesAndAnUndockedWindowCloses() throws Exception {
        open();
        try {
            client.getDatabase("zoo").getCollection("pets").insertOne(new Document("_id", 1));
            CollectionTab tab = openCollection("pets");
            ContentTabItem item = tab.getTabItem();
            tab.execute();
            waitFor(() -> shown(tab) == 1);
            // Edit Document... holds an unsaved edit, in its window off the tab row.
            tab.getResultsView().selectDocument(0);
            tab.getResultsView().editDocument();
            JsonInputDialog editor = (JsonInputDialog) Arrays.stream(shell.getDisplay().getShells()).map(Shell::getData)
                    .filter(d -> d instanceof JsonInputDialog).findFirst().orElseThrow();
            editor.settings.setText("{_id: 1, n: 2}");
            Shell editorShell = editor.getShell();
            editorShell.setLocation(700, 400);
            Rectangle at = shell.getDisplay().map(item.getParent(), null, item.getBounds());
            Robot robot = new Robot();
            robot.mouseMove(at.x + 15, at.y + at.height / 2);
            pause(300);

            // A middle click asks, and Escape (Cancel Closing) keeps the tab; the tab menu's Close
            // asks again, and Enter (Discard Unsaved Changes) closes the tab and the editor.
            boolean[] asked = answer(robot, KeyEvent.VK_ESCAPE);
            robot.mousePress(InputEvent.BUTTON2_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON2_DOWN_MASK);
            waitFor(() -> asked[0] || item.isDisposed());
            assertFalse(item.isDisposed());
            answer(robot, KeyEvent.VK_ENTER);
            robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
            pause(500);
            robot.keyPress(KeyEvent.VK_DOWN);
            robot.keyRelease(KeyEvent.VK_DOWN);
            robot.keyPress(KeyEvent.VK_ENTER);
            robot.keyRelease(KeyEvent.VK_ENTER);
            waitFor(item::isDisposed);
            assertTrue(editorShell.isDisposed());

            // An undocked tab's window closes with its tab, without an error.
            window.getDocumentTabs().detachTab(openCollection("pets").getTabItem(), null);
            Shell undocked = Arrays.stream(shell.getDisplay().getShells()).filter(s -> s != shell && EditorContainer.forShell(s) != null)
                    .findFirst().orElseThrow();
            undocked.close();
            pause(500);
            assertTrue(undocked.isDisposed());
        } finally {
            close();
        }
    }

    /** Presses the key once the JSON editors' question shows; the array's flag tells it has. */
    private boolean[] answer(Robot robot, int key) {
        boolean[] asked = new boolean[1];
        shell.getDisplay().timerExec(100, new Runnable() {
            public void run() {
                if (Arrays.stream(shell.getDisplay().getShells()).anyMatch(s -> s.isVisible() && "JSON".equals(s.getText()))) {
                    asked[0] = true;
                    robot.keyPress(key);
                    robot.keyRelease(key);
                } else if (!shell.isDisposed()) {
                    shell.getDisplay().timerExec(100, this);
                }
            }
        });
        return asked;
    }

    @Test
    void pageSizePickedBeforeTheFirstRunPagesIt() throws Exception {
        open();
        try {
            MongoCollection<Document> pets = client.getDatabase("zoo").getCollection("pets");
            for (int i = 1; i <= 25; i++) {
                pets.insertOne(new Document("_id", i));
            }
            CollectionTab tab = openCollection("pets");
            pause(500);
            // An error dialog is noted and closed as it opens.
            List<String> errors = new ArrayList<>();
            Runnable closeErrors = new Runnable() {
                public void run() {
                    Arrays.stream(shell.getDisplay().getShells()).filter(s -> s.getData() instanceof MessageDialog).forEach(s -> {
                        errors.add(s.getText());
                        s.close();
                    });
                    shell.getDisplay().timerExec(100, this);
                }
            };
            shell.getDisplay().timerExec(100, closeErrors);
            // Page size 10, the first in the list, picked before the first Run; then Run is clicked.
            Robot robot = new Robot();
            Combo sizes = find(tab.getResultsView(), Combo.class);
            click(robot, sizes, sizes.getSize().x / 2);
            for (int key : new int[] {KeyEvent.VK_HOME, KeyEvent.VK_ENTER}) {
                robot.keyPress(key);
                robot.keyRelease(key);
                pause(300);
            }
            waitFor(() -> "10".equals(sizes.getText()));
            ToolItem run = Arrays.stream(tab.getChildren()).filter(c -> c instanceof ToolBar).flatMap(c -> Arrays.stream(((ToolBar) c).getItems()))
                    .filter(i -> "Run the query".equals(i.getToolTipText())).findFirst().orElseThrow();
            click(robot, run.getParent(), run.getBounds().x + run.getBounds().width / 3);
            List<Object> driver = new ArrayList<>();
            pets.find().limit(10).forEach(d -> driver.add(d.get("_id")));
            waitFor(() -> !tab.getResultsView().isOperationRunning() && tab.getResultsView().createContentProvider().getDocuments()
                    .stream().map(d -> d.getId()).collect(Collectors.toList()).equals(driver));
            shell.getDisplay().timerExec(-1, closeErrors);
            assertEquals(List.of(), errors);
        } finally {
            close();
        }
    }

    @Test
    void aDuplicatedCollectionTabRunsTheQueryItWasGiven() throws Exception {
        open();
        try {
            MongoCollection<Document> pets = client.getDatabase("zoo").getCollection("pets");
            for (int i = 1; i <= 4; i++) {
                pets.insertOne(new Document("_id", i).append("n", i));
            }
            CollectionTab tab = openCollection("pets");
            tab.setQueryText("{n: {$gte: 2}}");
            tab.setSortText("{n: -1}");
            tab.setLimit(2);
            tabMenu(tab.getTabItem(), "&Duplicate Tab");
            // The copy is the last tab; its bar shows the connection.
            ContentTabItem[] row = tab.getTabItem().getFolder().getContents();
            CollectionTab copy = (CollectionTab) row[row.length - 1].getContent();
            assertEquals(tab.connectionBar.getConnection(), copy.connectionBar.getConnection());
            waitFor(() -> !copy.getResultsView().isOperationRunning());
            pets.insertOne(new Document("_id", 5).append("n", 5));
            ToolItem run = Arrays.stream(copy.getChildren()).filter(c -> c instanceof ToolBar).flatMap(c -> Arrays.stream(((ToolBar) c).getItems()))
                    .filter(i -> "Run the query".equals(i.getToolTipText())).findFirst().orElseThrow();
            click(new Robot(), run.getParent(), run.getBounds().x + run.getBounds().width / 3);
            List<Object> driver = new ArrayList<>();
            pets.find(Document.parse("{n: {$gte: 2}}")).sort(Document.parse("{n: -1}")).limit(2).forEach(d -> driver.add(d.get("_id")));
            waitFor(() -> !copy.getResultsView().isOperationRunning() && copy.getResultsView().createContentProvider().getDocuments()
                    .stream().map(d -> d.getId()).collect(Collectors.toList()).equals(driver));
        } finally {
            close();
        }
    }

    @Test
    void theToolbarRebuiltForANewIconSizeKeepsItsMouseHandling() {
        open();
        try {
            GlobalToolBar.setIconSize(GlobalToolBar.getIconSize());
            assertTrue(GlobalToolBar.toolBar.isListening(SWT.MouseHover));
            assertTrue(GlobalToolBar.toolBar.isListening(SWT.MouseDown));
        } finally {
            close();
        }
    }

    @Test
    void theTabOfTheFocusedWidgetIsTheOneSelected() {
        open();
        try {
            client.getDatabase("zoo").getCollection("pets").insertOne(new Document("_id", 1));
            CollectionTab tab = openCollection("pets");
            TabFolder folder = tab.getTabItem().getFolder();
            // The focus is on a widget inside the tab, not on the tab's content itself.
            assertTrue(tab.getResultsView().forceFocus());
            folder.selectFocusedContent();
            assertSame(tab.getTabItem(), folder.getSelection());
        } finally {
            close();
        }
    }

    @Test
    void aCloseCallbackRunsAtTheCloseAfterAVetoedOne() {
        shell = new Shell(Display.getDefault());
        AppWindow.create(shell);
        boolean[] veto = {true};
        int[] runs = {0};
        shell.addListener(SWT.Close, e -> e.doit = !veto[0]);
        shell.addShellListener(new ShellCloseListener(null, () -> runs[0]++));
        shell.close();
        veto[0] = false;
        shell.close();
        assertEquals(1, runs[0]);
    }

    @Test
    void collectionTabsComeBackWithTheQueryTheyShowWhenTheWindowCloses(@TempDir Path state) {
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        client.getDatabase("zoo").getCollection("buoys").insertOne(new Document("n", 1));
        client.getDatabase("zoo").getCollection("lamps").insertOne(new Document("lit", true));
        serverNode = new ServerNode(new Connection2(new Connection3(), client));
        StateManager.getInstance().clear(); // the tabs an earlier test left in the session
        try {
            // three starts on one state folder, the connection open before the tabs are restored
            for (int start = 0; start < 3; start++) {
                StateManager.initialize(state);
                shell = new Shell(Display.getDefault());
                shell.setSize(1400, 900);
                shell.setLayout(new GridLayout());
                window = AppWindow.create(shell);
                new AppController(window);
                window.createContents();
                window.showItems(new ArrayList<>(List.of(serverNode)));
                shell.open();
                while (shell.getDisplay().readAndDispatch()) {
                    // the tabs the window restores from the session
                }
                if (start == 0) {
                    CollectionTab buoys = openCollection("buoys");
                    buoys.setQueryText("{n: {$gte: 5}}");
                    buoys.setSortText("{n: -1}");
                    buoys.setLimit(7);
                    buoys.execute();
                    CollectionTab lamps = openCollection("lamps");
                    lamps.setQueryText("{lit: true}");
                    lamps.setSortText("{watts: -1}");
                    lamps.setLimit(3);
                }
                List<CollectionTab> tabs = Arrays.stream(window.getDocumentTabs().getActiveFolder().getContents())
                        .map(ContentTabItem::getContent).filter(CollectionTab.class::isInstance).map(CollectionTab.class::cast).toList();
                if (start == 1) {
                    // lamps, selected at the close, comes back selected; buoys is left unselected
                    assertEquals("{lit: true} {} {watts: -1} 0 3", shownQuery(tabs.get(1)));
                    tabs.get(1).setProjectionText("{watts: 1}");
                    tabs.get(1).setSkip(1);
                    tabs.get(1).setLimit(4);
                } else if (start == 2) {
                    tabs.forEach(tab -> tab.getTabItem().runDeferred()); // each tab selected in turn
                    assertEquals(List.of("{n: {$gte: 5}} {} {n: -1} 0 7", "{lit: true} {watts: 1} {watts: -1} 1 4"),
                            tabs.stream().map(MainWindowTabsTest::shownQuery).toList());
                }
                shell.close();
            }
        } finally {
            StateManager.getInstance().clear();
            close();
        }
    }

    /** Clicks the control at x, halfway down (a tool item's place in its tool bar). */
    private static void click(Robot robot, Control control, int x) {
        Point at = control.toDisplay(x, control.getSize().y / 2);
        robot.mouseMove(at.x, at.y);
        pause(300);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        pause(500);
    }

    private static <T> T find(Composite parent, Class<T> type) {
        for (Control control : parent.getChildren()) {
            T found = type.isInstance(control) ? type.cast(control) : control instanceof Composite ? find((Composite) control, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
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

    private static String shownQuery(CollectionTab tab) {
        return tab.getQueryText() + " " + tab.getProjectionText() + " " + tab.getSortText() + " " + tab.getSkip() + " " + tab.getLimit();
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

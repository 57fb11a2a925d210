package t3.eldanex.gui.gridfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.ServerNode;
import de.bwaldvogel.mongo.MongoServer;
import eldanex.mongodb.app.AppController;
import standins.CommandBackend;
import t3.eldanex.gui.index.IndexManagerTab;
import t3.utils.docsview.editor.inputs.SearchInput;
import t3.utils.state.StateManager;

/**
 * The GridFS view: a page that typing in the search field asked for leaves that field the focus;
 * the last-page button shows the last page; restored before its connection opens, it (and an
 * Index Manager tab) is saved with that connection and comes back at every start.
 */
class GridFsViewTabTest {

    private MongoServer server;
    private MongoClient client;
    private Shell shell;
    private AppWindow window;
    private GridFsViewTab tab;
    // The reload that a typed character or a paging button starts is refused by the licence check
    // here: its message is closed, and the page then comes from the loader that the reload runs.
    private final Listener closeMessage = e -> {
        if (e.widget instanceof Shell && e.widget != shell) {
            ((Shell) e.widget).close();
            shell.forceActive();
        }
    };

    private GridFsViewTab open(String... names) {
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        shell = new Shell(Display.getDefault());
        shell.getDisplay().addFilter(SWT.Activate, closeMessage);
        GridFSBucket files = GridFSBuckets.create(client.getDatabase("zoo"));
        for (String name : names) {
            files.uploadFromStream(name, new ByteArrayInputStream(name.getBytes()));
        }
        shell.setSize(1400, 900);
        shell.setLayout(new GridLayout());
        window = AppWindow.create(shell);
        new AppController(window);
        window.createContents();
        shell.open();
        // The tabs the window restores from the session come first.
        while (shell.getDisplay().readAndDispatch()) {
        }
        ServerNode serverNode = new ServerNode(new Connection2(new Connection3(), client));
        window.showItems(new ArrayList<>(List.of(serverNode)));
        window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(serverNode.findDatabaseNode("zoo").findCollection("fs.files")));
        window.getNavigator().openGridFsView();
        tab = find(shell, GridFsViewTab.class);
        return tab;
    }

    @AfterEach
    void close() {
        // Closed as disconnecting closes it, so that the next window doesn't restore it without a connection.
        window.closeConnectionTabs(tab.getConnection());
        shell.getDisplay().removeFilter(SWT.Activate, closeMessage);
        shell.dispose();
        client.close();
        server.shutdownNow();
    }

    @Test
    void aPageAskedForByTypingLeavesTheSearchFieldTheFocus() throws Exception {
        GridFsViewTab tab = open("log-a.txt", "logo.png", "notes.md");
        Display display = shell.getDisplay();
        Text search = find(tab, SearchInput.class).getText();
        Table table = find(tab, Table.class);
        Robot robot = new Robot();
        pause(display, 500);
        Rectangle at = display.map(search.getParent(), null, search.getBounds());
        robot.mouseMove(at.x + at.width / 2, at.y + at.height / 2);
        click(robot, display);
        robot.keyPress(KeyEvent.VK_L);
        robot.keyRelease(KeyEvent.VK_L);
        pause(display, 300);
        // Closing the message left the focus elsewhere: the field is clicked again.
        click(robot, display);
        window.getMongoDbApp().findFilesByName(tab.getConnection(), "zoo", "fs", tab, search.getText(), 0, 100, null, 1);
        for (long end = System.currentTimeMillis() + 5000; table.getItemCount() != 2 && System.currentTimeMillis() < end; ) {
            pause(display, 20);
        }
        assertEquals(2, table.getItemCount());
        assertSame(search, display.getFocusControl());
    }

    @Test
    void theLastPageButtonShowsTheLastPage() throws Exception {
        GridFsViewTab tab = open("f1", "f2", "f3", "f4", "f5", "f6", "f7", "f8");
        Display display = shell.getDisplay();
        Table table = find(tab, Table.class);
        pause(display, 500);
        ToolItem last = findTool(tab, "Show last page of files");
        window.getMongoDbApp().findFilesByName(tab.getConnection(), "zoo", "fs", tab, "", 0, 3, null, 1);
        for (long end = System.currentTimeMillis() + 5000; !last.getEnabled() && System.currentTimeMillis() < end; ) {
            pause(display, 20);
        }
        Rectangle at = display.map(last.getParent(), null, last.getBounds());
        Robot robot = new Robot();
        robot.mouseMove(at.x + at.width / 2, at.y + at.height / 2);
        click(robot, display);
        // The button asks runQuery for the skip -1.
        window.getMongoDbApp().findFilesByName(tab.getConnection(), "zoo", "fs", tab, "", -1, 3, null, 1);
        for (long end = System.currentTimeMillis() + 5000; table.getItemCount() != 2 && System.currentTimeMillis() < end; ) {
            pause(display, 20);
        }
        assertEquals("f7 f8 6", table.getItem(0).getText() + " " + table.getItem(1).getText() + " " + tab.skipText.getText());
        assertFalse(last.getEnabled() || findTool(tab, "Show next page of files").getEnabled());
    }

    @Test
    void aTabRestoredBeforeItsConnectionOpensComesBackAtEveryStart(@TempDir Path state) {
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        GridFSBuckets.create(client.getDatabase("zoo")).uploadFromStream("f1", new ByteArrayInputStream(new byte[1]));
        Connection2 connection = new Connection2(new Connection3(), client);
        String id = connection.getId().toString();
        StateManager.getInstance().clear(); // the tabs an earlier test left in the session
        // three starts on one state folder: the first opens the tabs, the next two restore them with the connection not open
        for (int start = 0; start < 3; start++) {
            if (window != null) {
                window.requestExit(); // File > Exit
            }
            StateManager.initialize(state);
            shell = new Shell(Display.getDefault());
            shell.setSize(1400, 900);
            shell.setLayout(new GridLayout());
            window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            window.initializeViews();
            while (shell.getDisplay().readAndDispatch()) {
            }
            if (start == 0) {
                ServerNode serverNode = new ServerNode(connection);
                window.showItems(new ArrayList<>(List.of(serverNode)));
                window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(serverNode.findDatabaseNode("zoo").findCollection("fs.files")));
                window.getNavigator().openGridFsView();
                window.openAddIndexDialog();
            }
            tab = find(shell, GridFsViewTab.class);
            IndexManagerTab indexes = find(shell, IndexManagerTab.class);
            window.getTabManager().saveSession();
            assertEquals(List.of(id, "zoo", "fs", id, "fs.files"), List.of(tab.saveState().get("connectionId"), tab.saveState().get("database"),
                    tab.saveState().get("bucket"), indexes.createState().get("connectionId"), indexes.createState().get("collection")), "start " + start);
            String title = indexes.getTabItem().getText() + " | " + indexes.getTabItem().getToolTipText();
            assertTrue(title.matches("Indexes fs\\.files \\(zoo.*\\) \\| zoo.*\\.fs\\.files"), title + ", start " + start);
        }
        StateManager.getInstance().clear();
    }

    private static void click(Robot robot, Display display) {
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        pause(display, 300);
    }

    private static void pause(Display display, long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private static ToolItem findTool(Control control, String toolTip) {
        if (control instanceof ToolBar) {
            for (ToolItem item : ((ToolBar) control).getItems()) {
                if (toolTip.equals(item.getToolTipText())) {
                    return item;
                }
            }
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                ToolItem found = findTool(child, toolTip);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T find(Control control, Class<T> type) {
        if (type.isInstance(control)) {
            return type.cast(control);
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

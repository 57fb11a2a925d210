package t3.eldanex.gui.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import app.eldanex.gui.sqltab.SqlTab;
import app.explorer.tree.TreeNode;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.SqlConnectionManager;
import app.utils.indextree.ServerNode;
import de.bwaldvogel.mongo.MongoServer;
import eldanex.mongodb.app.AppController;
import standins.CommandBackend;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.FolderEntry;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.eldanex.gui.bookmarks.QueryBookmarkStore;
import t3.eldanex.gui.dialogs.ApplyQueryDialog;
import t3.eldanex.gui.dialogs.SavedQueryFolderTree;
import t3.eldanex.gui.schema.CollectionInfo;
import t3.utils.bookmarks.editor.EditQueryDialog;
import t3.utils.bookmarks.ui.editor.rename.RenameDialog;
import t3.utils.collectionview.QueryBookmark;
import t3.veltavio.connection.SqlConnection;

/**
 * The My Resources pane lists two saved queries in their folder; their context menu's Edit and the
 * pane's shared folder button stop at the licence check (refused here), saying so. Behind it, the
 * edit dialog renames one query, which stays in its folder, and the other reopens in a collection
 * tab, whose Save keeps a copy under the name and in the folder the user gives (also a new folder
 * added under "My saved queries" while it is still empty), with the tab's connection, database and
 * collection, which its Open picks, also after another open connection was deleted there with an SQL tab
 * open on it (the navigator drops it, as on Disconnect, after the tab's licence notice, with no error); the
 * folder's Rename lasts after a reload. The tab's title names the collection, its database and its
 * connection once each, also after a rename of the collection.
 */
class MyResourcesPaneTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
        System.setProperty("user.home", home.toString());
    }

    private static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite c) {
                find(c, type, found);
            }
        }
        return found;
    }

    private static QueryBookmark query(String name, String filter, FolderEntry folder) {
        QueryBookmark q = new QueryBookmark(new Document(QueryBookmark.queryType().getSpecificTypeString(), filter).toJson());
        q.setName(name);
        q.setFolderId(folder.getId());
        assertTrue(ItemManager.saveBookmark(q, false));
        return q;
    }

    private static TreeNode findNode(List<?> nodes, String name) {
        for (Object o : nodes) {
            TreeNode node = (TreeNode) o;
            if (name.equals(node.getName())) {
                return node;
            }
            TreeNode found = findNode(new ArrayList<>(node.getChildNodes()), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> childNames(TreeNode node) {
        return node.getChildNodes().stream().map(n -> ((TreeNode) n).getName()).sorted().toList();
    }

    private static void runEvents(Display display, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    @Test
    void savedQueriesAreListedRenamedAndReopened() throws ReflectiveOperationException, ConnectionException {
        FolderEntry folder = new FolderEntry("Reports", Instant.now());
        folder.setParentId(ItemManager.getRootId());
        assertTrue(ItemManager.addItem(folder, false));
        QueryBookmark big = query("Big orders", "{\"qty\": {\"$gt\": 10}}", folder);
        QueryBookmark late = query("Late orders", "{\"late\": true}", folder);
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        client.getDatabase("shop").getCollection("orders").insertOne(new Document("late", true));
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        List<String> seen = new ArrayList<>();
        boolean[] inNewFolder = {false};
        List<Integer> overflow = new ArrayList<>();
        Runnable closeDialogs = new Runnable() {
            @Override
            public void run() {
                for (Shell open : display.getShells()) {
                    if (open != shell && !open.isDisposed() && open.isVisible() && open.getText().startsWith("Save ")) {
                        Text name = find(open, Text.class, new ArrayList<>()).get(0);
                        overflow.add(name.getBounds().x + name.getBounds().width - name.getParent().getClientArea().width);
                        name.setText(inNewFolder[0] ? "Late orders 2" : "Late orders copy");
                        find(open, SavedQueryFolderTree.class, new ArrayList<>()).get(0).selectFolder(folder, false);
                        try {
                            if (inNewFolder[0]) {
                                // "My saved queries" picked, then Add new folder
                                Tree tree = find(open, Tree.class, new ArrayList<>()).get(0);
                                tree.setSelection(Arrays.stream(tree.getItems()[0].getItems())
                                        .filter(i -> i.getText().startsWith("My saved queries")).findFirst().orElseThrow());
                                Arrays.stream(find(open, ToolBar.class, new ArrayList<>()).get(0).getItems())
                                        .filter(i -> "&Add new folder".equals(i.getText())).findFirst().orElseThrow()
                                        .notifyListeners(SWT.Selection, new Event());
                            }
                        } finally {
                            find(open, Button.class, new ArrayList<>()).stream().filter(b -> "&Save".equals(b.getText()))
                                    .findFirst().orElseThrow().notifyListeners(SWT.Selection, null);
                        }
                    } else if (open != shell && !open.isDisposed() && open.isVisible() && open.getText().matches("Delete (SQL )?Connection")) {
                        find(open, Button.class, new ArrayList<>()).stream().filter(b -> IDialogConstants.OK_LABEL.equals(b.getText()))
                                .findFirst().orElseThrow().notifyListeners(SWT.Selection, null);
                    } else if (open != shell && !open.isDisposed() && open.isVisible()
                            // the dialogs the test opens itself stay, whenever the timer runs (as it may while one opens)
                            && !open.getText().matches("(Edit|Open|Rename) .*")) {
                        seen.add(open.getText());
                        open.close();
                    }
                }
                if (!shell.isDisposed()) {
                    display.timerExec(100, this);
                }
            }
        };
        try {
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            window.openMyResourcesTab();
            ResourcesPanel pane = window.getResourcesPanel();
            TreeNode reports = findNode(pane.resourceTree.getRoots(), "Reports");
            assertEquals(List.of("Big orders", "Late orders"), childNames(reports));

            TreeNode bigNode = findNode(List.of(reports), "Big orders");
            Menu menu = new Menu(shell);
            pane.resourceTree.populateMenu(menu, bigNode);
            List<String> labels = Arrays.stream(menu.getItems()).map(MenuItem::getText).toList();
            assertTrue(labels.containsAll(List.of("&Open Big orders", "&Edit Big orders")), labels.toString());
            display.timerExec(100, closeDialogs);
            menu.getItems()[labels.indexOf("&Edit Big orders")].notifyListeners(SWT.Selection, null);
            assertTrue(seen.stream().anyMatch(t -> t.contains("aved queries")), seen.toString());
            seen.clear();
            Arrays.stream(pane.toolBar.getItems()).filter(i -> "Add a new shared folder".equals(i.getToolTipText()))
                    .findFirst().orElseThrow().notifyListeners(SWT.Selection, null);
            assertEquals(1, seen.size(), "the share action stops at the licence check, saying so");

            EditQueryDialog edit = new EditQueryDialog(shell, big);
            edit.setBlockOnOpen(false);
            edit.open();
            find(edit.getShell(), Text.class, new ArrayList<>()).get(0).setText("Big orders 2024");
            find(edit.getShell(), Button.class, new ArrayList<>()).stream()
                    .filter(b -> "&Save".equals(b.getText())).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, null);
            runEvents(display, 500);
            assertEquals("Big orders 2024", ItemManager.findById(big.getId()).getName());
            assertEquals(folder.getId(), ItemManager.findById(big.getId()).getFolderId());
            pane.refresh();
            reports = findNode(pane.resourceTree.getRoots(), "Reports");
            assertEquals(List.of("Big orders 2024", "Late orders"), childNames(reports));

            Connection3 saved = new Connection3();
            saved.setName("Shop server");
            ConnectionManager2.getInstance().addConnection(saved);
            Connection2 connection = new Connection2(saved, client);
            List<Object> nodes = window.getMongoDbApp().getNodes();
            nodes.add(new ServerNode(connection));
            window.showItems(nodes);
            window.openBookmark(late, connection, "shop", "orders");
            CollectionTab tab = (CollectionTab) window.findTab(t -> t.getContent() instanceof CollectionTab).getContent();
            assertEquals("orders (shop (Shop server))", tab.getTabItem().getText(), "collection, database and connection once each");
            // The tab's Save asks the name and folder of the reopened query's copy
            Arrays.stream(find(tab, ToolBar.class, new ArrayList<>()).get(0).getItems())
                    .filter(i -> "Save the query".equals(i.getToolTipText())).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new Event());
            pane.refresh();
            reports = findNode(pane.resourceTree.getRoots(), "Reports");
            assertEquals(List.of("Big orders 2024", "Late orders", "Late orders copy"), childNames(reports));
            assertTrue(overflow.get(0) <= 0, "the Save dialog's name field is cut by " + overflow.get(0) + " px");
            // the copy keeps the tab's connection, database and collection; Open (behind the licence
            // check) offers them and opens a collection tab there
            Bookmark copy = ItemManager.repository.findByName("Late orders copy", folder.getId());
            assertEquals(new CollectionInfo(saved.getId(), "shop", "orders"), copy.getCollectionInfo());
            ApplyQueryDialog open = new ApplyQueryDialog(shell, copy);
            open.setBlockOnOpen(false);
            open.open();
            assertTrue(find(open.getShell(), Tree.class, new ArrayList<>()).get(0).getSize().y > 0, "the connection tree is laid out");
            find(open.getShell(), Button.class, new ArrayList<>()).stream().filter(b -> "&Open".equals(b.getText()) && b.getEnabled())
                    .findFirst().orElseThrow().notifyListeners(SWT.Selection, null);
            List<CollectionTab> tabs = find(shell, CollectionTab.class, new ArrayList<>());
            assertEquals(2, tabs.size());
            assertEquals(List.of(saved.getId(), "shop", "orders"), List.of(tabs.get(1).getConnectionId(),
                    tabs.get(1).getDatabase(), tabs.get(1).getCollection()));
            // My Resources > Delete of another open connection drops it from the navigator, as Disconnect
            // does, and the saved query of Shop server still opens
            Connection3 beta = new Connection3();
            beta.setName("Port Beta");
            beta.setHostAndPort("127.0.0.1", "" + server.getLocalAddress().getPort());
            ConnectionManager2.getInstance().addConnection(beta);
            ServerNode betaNode = new ServerNode(ConnectionManager2.getInstance().getConnector().openConnection(beta, null, null));
            nodes.add(betaNode);
            window.showItems(nodes);
            window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(betaNode.findDatabaseNode("shop")));
            window.openSqlQuery("test");
            assertNotNull(window.findTab(t -> t.getContent() instanceof SqlTab));
            Window.setExceptionHandler(e -> { throw new AssertionError(e); });
            pane.refresh();
            Menu betaMenu = new Menu(shell);
            pane.resourceTree.populateMenu(betaMenu, findNode(pane.resourceTree.getRoots(), "Port Beta"));
            Arrays.stream(betaMenu.getItems()).filter(i -> "&Delete".equals(i.getText())).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, null);
            runEvents(display, 500);
            assertEquals(List.of("Shop server"), Arrays.stream(window.getNavigator().getTreeViewer().getTree().getItems())
                    .map(TreeItem::getText).toList());
            assertNull(findNode(pane.resourceTree.getRoots(), "Port Beta"), "My Resources lists it no more");
            assertTrue(seen.contains("SQL Query"), seen.toString());
            // an SQL connection's Delete stops at the licence check; behind it, My Resources lists it no more either
            SqlConnection maria = new SqlConnection();
            maria.setName("Maria");
            SqlConnectionManager.getInstance().addConnection(maria);
            pane.refresh();
            Menu sqlMenu = new Menu(shell);
            pane.resourceTree.populateMenu(sqlMenu, findNode(pane.resourceTree.getRoots(), "Maria"));
            Arrays.stream(sqlMenu.getItems()).filter(i -> "&Delete".equals(i.getText())).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, null);
            SqlConnectionManager.getInstance().deleteConnections(List.of(maria), shell);
            assertNull(findNode(pane.resourceTree.getRoots(), "Maria"));
            open = new ApplyQueryDialog(shell, copy);
            open.setBlockOnOpen(false);
            open.open();
            find(open.getShell(), Button.class, new ArrayList<>()).stream().filter(b -> "&Open".equals(b.getText()) && b.getEnabled())
                    .findFirst().orElseThrow().notifyListeners(SWT.Selection, null);
            assertEquals(3, find(shell, CollectionTab.class, new ArrayList<>()).size());
            // Edit names the target's saved connection; an id that no connection has is "not available"
            for (String expected : List.of("Shop server", "Connection not available")) {
                EditQueryDialog editCopy = new EditQueryDialog(shell, copy);
                editCopy.setBlockOnOpen(false);
                editCopy.open();
                List<String> texts = find(editCopy.getShell(), StyledText.class, new ArrayList<>()).stream().map(StyledText::getText).toList();
                assertTrue(texts.contains(expected + " > shop > orders"), texts.toString());
                editCopy.close();
                copy.setTarget(new CollectionInfo(UUID.randomUUID(), "shop", "orders"));
            }
            // a rename of its collection keeps the database and connection in the tab's title
            app.utils.indextree.DatabaseNode shop = new ServerNode(connection).findDatabaseNode("shop");
            tab.onTableRenamed(connection, shop, shop.findCollection("orders"), "sales");
            assertEquals("sales (shop (Shop server))", tab.getTabItem().getText());
            // with "My saved queries" picked, Add new folder makes a folder in it, where Save puts the query;
            // from an empty store, as a new user's (the Reports folder is put back for its Rename below)
            assertTrue(ItemManager.removeAll(late.getItemManager().getList().copyItems()));
            inNewFolder[0] = true;
            Arrays.stream(find(tab, ToolBar.class, new ArrayList<>()).get(0).getItems())
                    .filter(i -> "Save the query".equals(i.getToolTipText())).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new Event());
            pane.refresh();
            TreeNode newFolder = findNode(pane.resourceTree.getRoots(), "New Folder");
            assertNotNull(newFolder);
            assertTrue(newFolder.getParent().getName().startsWith("My saved queries"), newFolder.getParent().getName());
            assertEquals(List.of("Late orders 2"), childNames(newFolder));
            assertTrue(ItemManager.addItem(folder, false));

            // the folder's Rename behind the licence check: the new name is still there after a reload
            RenameDialog rename = new RenameDialog(shell, ItemManager.findFolder(folder.getId()));
            rename.setBlockOnOpen(false);
            rename.open();
            assertTrue((rename.getShell().getStyle() & SWT.RESIZE) != 0, "the Rename dialog can be resized");
            find(rename.getShell(), Text.class, new ArrayList<>()).get(0).setText("Reports 2024");
            find(rename.getShell(), Button.class, new ArrayList<>()).stream()
                    .filter(b -> IDialogConstants.OK_LABEL.equals(b.getText())).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, null);
            Constructor<QueryBookmarkStore> reload = QueryBookmarkStore.class.getDeclaredConstructor();
            reload.setAccessible(true);
            assertEquals("Reports 2024", ((Bookmark) reload.newInstance().copyItems().stream()
                    .filter(b -> folder.getId().equals(((Bookmark) b).getId())).findFirst().orElseThrow()).getName());
        } finally {
            runEvents(display, 100);
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }
}

package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.ServerNode;
import eldanex.mongodb.app.AppController;
import t3.utils.export.DumpFormat;
import t3.utils.store.AppSettings;
import t3.utils.store.ViewType;

/**
 * The collection tab's documents table (its table view): a header click sorts the
 * rows by that column, the context menu orders the columns alphabetically, and the JSON format
 * menu rewrites the JSON view in the chosen format; a column keeps no width that GTK stretched it
 * to, also while a header is dragged; a dragged column stands where it was dropped and keeps its place,
 * also when another column is hidden or it is dragged over or dropped onto the place of a hidden one.
 * The table's part gives the table's viewer.
 */
class CollectionTabTableViewTest {

    @Test
    void sortsOrdersAndFormats() throws AWTException {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            MongoCollection<Document> pets = client.getDatabase("zoo").getCollection("pets");
            pets.insertOne(new Document("_id", 1).append("name", "cy").append("age", 3));
            pets.insertOne(new Document("_id", 2).append("name", "al").append("age", 5));
            pets.insertOne(new Document("_id", 3).append("name", "bo").append("age", 4));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            ServerNode serverNode = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(serverNode)));
            CollectionTreeNode node = serverNode.findDatabaseNode("zoo").findCollection("pets");
            window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(node));
            window.openCollection("test");
            shell.open();
            LiveCollectionView view = window.findActiveView(window.getDocumentTabs());
            CollectionTab tab = window.lookup(window.getDocumentTabs(), CollectionTab.class);
            tab.setQueryText("{}");
            tab.execute();
            waitFor(display, () -> view.viewStack.getDocuments().size() == 3);
            view.setViewType(ViewType.TABLE_VIEW);
            Table table = view.viewStack.getTable();

            // A click on the name header sorts ascending, a second one descending.
            TableColumn nameColumn = column(table, "name");
            nameColumn.notifyListeners(SWT.Selection, new Event());
            assertEquals(List.of("al", "bo", "cy"), names(view));
            column(table, "name").notifyListeners(SWT.Selection, new Event());
            assertEquals(List.of("cy", "bo", "al"), names(view));

            // The context menu orders the columns alphabetically.
            assertEquals(List.of("_id", "name", "age"), shownHeaders(table));
            menuItem(table, "Alphabetical Field Order").notifyListeners(SWT.Selection, new Event());
            assertEquals(List.of("_id", "age", "name"), shownHeaders(table));

            // The JSON format menu writes the JSON view in the chosen format and keeps the choice.
            view.mongoShellFormatButton.setSelection(true);
            view.mongoShellFormatButton.notifyListeners(SWT.Selection, new Event());
            assertEquals(DumpFormat.JSON_MONGO_SHELL, AppSettings.getInstance().getDumpFormat());
            assertTrue(view.viewStack.getJson().contains("\"_id\" : NumberInt(1)"), view.viewStack.getJson());
            view.mongoshFormatButton.setSelection(true);
            view.mongoshFormatButton.notifyListeners(SWT.Selection, new Event());
            assertEquals(DumpFormat.JSON_MONGOSH, AppSettings.getInstance().getDumpFormat());
            assertTrue(view.viewStack.getJson().contains("\"_id\" : 1,"), view.viewStack.getJson());

            // GTK stretches the last column to fill the table; a later run doesn't keep that width.
            tab.setProjectionText("{age: 1}");
            tab.execute();
            waitFor(display, () -> table.getColumnCount() == 2 && column(table, "age").getWidth() > 100);
            tab.setProjectionText("");
            tab.execute();
            waitFor(display, () -> table.getColumnCount() == 3);
            assertEquals(List.of("_id", "age", "name"), shownHeaders(table));
            assertEquals(100, column(table, "age").getWidth());
            // Nor a width GTK gives the last column while a header is dragged: the columns fill the table.
            // The dragged column keeps its place over the next run.
            dragHeader(display, table, column(table, "_id"), 100);
            waitFor(display, () -> shownHeaders(table).equals(List.of("age", "_id", "name")));
            rerun(display, tab, table);
            assertEquals(List.of("age", "_id", "name"), shownHeaders(table));
            assertEquals(table.getClientArea().width, Arrays.stream(table.getColumns()).mapToInt(TableColumn::getWidth).sum());
            // A column dropped first (GTK moves the columns as setColumnOrder does) stands where it was
            // dropped, over a run and in the tab opened again (as a restored session opens it).
            table.setColumnOrder(new int[] {table.indexOf(column(table, "name")), table.indexOf(column(table, "age")),
                    table.indexOf(column(table, "_id"))});
            while (display.readAndDispatch()) {
            }
            assertEquals(List.of("name", "age", "_id"), shownHeaders(table));
            rerun(display, tab, table);
            assertEquals(List.of("name", "age", "_id"), shownHeaders(table));
            tab.getTabItem().close(true);
            window.openCollection("test");
            LiveCollectionView reopened = window.findActiveView(window.getDocumentTabs());
            CollectionTab reopenedTab = window.lookup(window.getDocumentTabs(), CollectionTab.class);
            reopenedTab.execute();
            waitFor(display, () -> reopened.viewStack.getDocuments().size() == 3);
            reopened.setViewType(ViewType.TABLE_VIEW);
            Table shown = reopened.viewStack.getTable();
            assertEquals(List.of("name", "age", "_id"), shownHeaders(shown));
            // A column's path is stored without a hash of this start's own, so the next start finds its state.
            assertFalse(reopened.viewStack.getViewState().toXml().contains("<hash>"));
            // Column > Hide Column on the second column leaves every column where it stood, also over a run.
            Rectangle cell = shown.getItem(0).getBounds(shown.indexOf(column(shown, "age")));
            Point at = shown.toDisplay(cell.x + 1, cell.y + cell.height / 2);
            Robot robot = new Robot();
            robot.mouseMove(at.x, at.y);
            long moved = System.currentTimeMillis() + 300;
            waitFor(display, () -> System.currentTimeMillis() > moved);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            waitFor(display, () -> shown.getSelectionIndex() == 0);
            Arrays.stream(menuItem(shown, "Column").getMenu().getItems()).filter(i -> i.getText().startsWith("Hide Column"))
                    .findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
            assertEquals(List.of("name", "", "_id"), shownHeaders(shown));
            rerun(display, reopenedTab, shown);
            assertEquals(List.of("name", "", "_id"), shownHeaders(shown));
            // A column dragged over the hidden one, which snaps back to its place, stands as shown over a run.
            dragHeader(display, shown, column(shown, "_id"), -column(shown, "_id").getWidth() / 2 - 100);
            waitFor(display, () -> shownHeaders(shown).equals(List.of("_id", "", "name")));
            rerun(display, reopenedTab, shown);
            assertEquals(List.of("_id", "", "name"), shownHeaders(shown));
            // Dropped leftwards onto the hidden one's place (GTK moves the columns, then a Move comes for each),
            // the column stands there, the hidden one beside it, also as stored for the next run.
            int[] order = shown.getColumnOrder();
            shown.setColumnOrder(new int[] {order[0], order[2], order[1]});
            while (display.readAndDispatch()) {
            }
            assertEquals(List.of("_id", "name", ""), shownHeaders(shown));
            rerun(display, reopenedTab, shown);
            assertEquals(List.of("_id", "name", ""), shownHeaders(shown));
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    @Test
    void theTablePartGivesTheTableViewer() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            client.getDatabase("zoo").getCollection("pets").insertOne(new Document("_id", 1));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            ServerNode serverNode = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(serverNode)));
            window.getNavigator().getTreeViewer().setSelection(
                    new StructuredSelection(serverNode.findDatabaseNode("zoo").findCollection("pets")));
            window.openCollection("test");
            LiveCollectionView view = window.findActiveView(window.getDocumentTabs());
            assertEquals(view.viewStack.getTable(), view.viewStack.getTableViewer().getViewer().getControl());
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    private static List<String> names(LiveCollectionView view) {
        return view.viewStack.getTableModel().stream().map(d -> String.valueOf(d.getChild("name").getValue()))
                .collect(Collectors.toList());
    }

    private static TableColumn column(Table table, String text) {
        return Arrays.stream(table.getColumns()).filter(c -> c.getText().endsWith(text)).findFirst().orElseThrow();
    }

    /** The header texts in display order (a bullet marks the id column). */
    private static List<String> shownHeaders(Table table) {
        return Arrays.stream(table.getColumnOrder()).mapToObj(i -> table.getColumn(i).getText().replace("\u2022 ", ""))
                .collect(Collectors.toList());
    }

    /** Drags the header with the mouse by dx pixels, as the user moves a column. */
    private static void dragHeader(Display display, Table table, TableColumn header, int dx) throws AWTException {
        int x = 0;
        for (int i = 0; table.getColumn(table.getColumnOrder()[i]) != header; i++) {
            x += table.getColumn(table.getColumnOrder()[i]).getWidth();
        }
        Point from = table.toDisplay(x + header.getWidth() / 2, -table.getHeaderHeight() / 2);
        Robot robot = new Robot();
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int step = 1; step <= 10; step++) {
            long next = System.currentTimeMillis() + 50;
            waitFor(display, () -> System.currentTimeMillis() > next);
            robot.mouseMove(from.x + dx * step / 10, from.y);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    /** Runs the query again and waits until the table shows the new result. */
    private static void rerun(Display display, CollectionTab tab, Table table) {
        TableColumn shown = table.getColumn(0);
        tab.execute();
        waitFor(display, shown::isDisposed);
        while (display.readAndDispatch()) {
        }
    }

    private static MenuItem menuItem(Table table, String text) {
        Menu menu = table.getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        MenuItem item = Arrays.stream(menu.getItems()).filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
        item.setSelection(true);
        return item;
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
}

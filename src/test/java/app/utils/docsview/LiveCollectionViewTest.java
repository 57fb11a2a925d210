package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import t3.utils.collectionview.ViewActions;
import t3.utils.mongoquery.FindQuery;
import t3.utils.store.ViewType;
import t3.utils.view.ContainerView;

/**
 * A live collection view reads its query's results a page at a time: the first page on loading,
 * the next one on moving on, and the last one (short, so the total becomes known) on asking for
 * it.
 */
class LiveCollectionViewTest {

    private MongoServer server;
    private MongoClient client;
    private Connection2 connection;
    private Display display;
    private Shell shell;

    @BeforeEach
    void setUp() {
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        connection = new Connection2(new Connection3(), client);
        for (int i = 1; i <= 120; i++) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", i));
        }
        display = Display.getDefault();
        shell = new Shell(display);
    }

    @AfterEach
    void tearDown() {
        shell.dispose();
        client.close();
        server.shutdownNow();
    }

    @Test
    void pagesThroughTheResults() throws Exception {
        LiveCollectionView view = new LiveCollectionView(shell, QueryType.DEFAULT, new Host(), connection,
                ViewType.TABLE_VIEW, null);
        FindQuery query = FindQuery.create(connection, "shop", "orders").withFilterAndProjection("{}", "").withSort("{_id: 1}");

        view.loadSource(connection, query);
        waitFor(() -> firstId(view) == 1);
        assertEquals(50, view.viewStack.getDocuments().size());

        view.moveToRange(50, 50);
        waitFor(() -> firstId(view) == 51);
        assertEquals(50, view.viewStack.getDocuments().size());

        view.loadPage(50, -1);
        waitFor(() -> firstId(view) == 101);
        assertEquals(List.of(101, 120), List.of(firstId(view), lastId(view)));
        assertEquals(120, view.getTotalCount());
        assertTrue(view.isOnLastPage());

        // Choosing 20 in the page-size combo shows the first 20 documents.
        view.selector.select(1);
        view.selector.notifyListeners(SWT.Selection, new Event());
        waitFor(() -> firstId(view) == 1);
        assertEquals(List.of(1, 20), List.of(firstId(view), lastId(view)));
        assertFalse(view.isOnLastPage());

        // The combo and the page slider are laid out; the slider spans the 120 documents in pages
        // of 20, and a page step shows the next page.
        shell.setLayout(new FillLayout());
        shell.setSize(800, 600);
        shell.layout(true, true);
        assertTrue(view.selector.getSize().x > 0 && view.pageControl.getSize().x > 0);
        assertEquals(List.of(120, 20), List.of(view.pageControl.getMaximum(), view.pageControl.getPageIncrement()));
        view.pageControl.setSelection(view.pageControl.getSelection() + view.pageControl.getPageIncrement());
        view.pageControl.notifyListeners(SWT.Selection, new Event());
        waitFor(() -> firstId(view) == 21);
        assertEquals(List.of(21, 40), List.of(firstId(view), lastId(view)));

        // Run keeps the page size chosen.
        view.loadSource(connection, query);
        waitFor(() -> firstId(view) == 1);
        assertEquals(List.of(1, 20), List.of(firstId(view), lastId(view)));
    }

    @Test
    void pastesCopiedDocumentsAsNewOnes() throws Exception {
        LiveCollectionView view = new LiveCollectionView(shell, QueryType.DEFAULT, new Host(), connection,
                ViewType.TABLE_VIEW, null);
        view.loadSource(connection, FindQuery.create(connection, "shop", "orders").withFilterAndProjection("{}", ""));
        waitFor(() -> firstId(view) == 1);

        view.viewStack.copyToClipboard("{\"_id\": 1, \"copy\": true}\n{\"_id\": 2, \"copy\": true}");
        view.pasteDocuments();

        assertEquals(122, client.getDatabase("shop").getCollection("orders").countDocuments());
        assertEquals(2, client.getDatabase("shop").getCollection("orders").countDocuments(new Document("copy", true)));
    }

    @Test
    void keepsFieldsTheUserExpandedWhenTheResultIsShownAgain() throws Exception {
        client.getDatabase("shop").getCollection("orders").updateOne(new Document("_id", 1),
                new Document("$set", new Document("address", new Document("city", "Bern"))));
        LiveCollectionView view = new LiveCollectionView(shell, QueryType.DEFAULT, new Host(), connection,
                ViewType.TREE_VIEW, null);
        FindQuery query = FindQuery.create(connection, "shop", "orders").withFilterAndProjection("{_id: {$lte: 2}}", "")
                .withSort("{_id: 1}");
        view.loadSource(connection, query);
        waitFor(() -> firstId(view) == 1);

        TreeItem document = view.viewStack.treeWidget.getItem(0);
        expand(document);
        TreeItem address = document.getItem(1);
        expand(address);

        Object shownBefore = view.viewStack.getDocuments().get(0);
        view.loadSource(connection, query);
        waitFor(() -> firstId(view) == 1 && view.viewStack.getDocuments().get(0) != shownBefore);
        TreeItem shownAgain = view.viewStack.treeWidget.getItem(0);
        assertTrue(shownAgain.getExpanded());
        assertTrue(shownAgain.getItem(1).getExpanded());
        assertEquals("city", ((app.utils.document.DocumentField) shownAgain.getItem(1).getItem(0).getData()).getName());
    }

    /** Expands the item as a click on its arrow does. */
    private static void expand(TreeItem item) {
        Event event = new Event();
        event.item = item;
        item.getParent().notifyListeners(SWT.Expand, event);
        item.setExpanded(true);
    }

    private static int firstId(LiveCollectionView view) {
        return ids(view).isEmpty() ? -1 : ids(view).get(0);
    }

    private static int lastId(LiveCollectionView view) {
        List<Integer> ids = ids(view);
        return ids.isEmpty() ? -1 : ids.get(ids.size() - 1);
    }

    private static List<Integer> ids(LiveCollectionView view) {
        return view.viewStack.getDocuments().stream().map(d -> ((Number) d.getId()).intValue()).collect(Collectors.toList());
    }

    private void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }

    /** The view's host: no registry of panels, no background operations. */
    private static final class Host implements ContainerView {
        @Override
        public ViewActions.Registry getRegistry() {
            return view -> { };
        }

        @Override
        public void onExecuted(Shell shell) {
        }

        @Override
        public void cancelBackgroundOp(Object taskId) {
        }

        @Override
        public Object getContext() {
            return null;
        }

        @Override
        public ConnectionManager2 getConnectionManager() {
            return ConnectionManager2.getInstance();
        }
    }
}

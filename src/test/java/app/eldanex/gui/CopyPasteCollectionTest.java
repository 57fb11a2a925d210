package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.docsview.DocumentsViewState;
import app.utils.indextree.ServerNode;
import app.utils.indextree.ItemNode;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationManager;
import t3.utils.tasks.TaskRegistry;
import t3.utils.tasks.docexport.CopyHelper;
import t3.utils.tasks.docexport.results.CopyResult;

/**
 * Copy Collection and Paste Collection in the navigator copy a collection's documents and indexes
 * into another database through CollectionCopier; the navigator shows index nodes and new databases.
 * A started copy reads as running in the task registry until it has ended.
 */
class CopyPasteCollectionTest {

    @Test
    void pastesDocumentsAndIndexIntoAnotherDatabase() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            MongoCollection<Document> orders = client.getDatabase("shop").getCollection("orders");
            orders.insertMany(List.of(new Document("_id", 1).append("customer", "a"),
                    new Document("_id", 2).append("customer", "b")));
            orders.createIndex(new Document("customer", 1));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            window.createContents();
            ServerNode node = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(node)));
            DataManager navigator = window.getNavigator();

            navigator.getTreeViewer().setSelection(
                    new StructuredSelection(node.findDatabase("shop").findCollection("orders")), true);
            // The menu items ask the licence first (refused here); behind it they run these actions
            navigator.copySelectedCollections();
            window.createDatabase(node, "archive");
            assertTrue(menuTexts(navigator).contains("Paste Collection"));
            pressOkWhenOpen(display, "Copy Collection", null);
            navigator.pasteCollections();

            MongoCollection<Document> copy = client.getDatabase("archive").getCollection("orders");
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end && !(copy.countDocuments() == 2 && indexCount(copy) == 2)) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            assertEquals(2, copy.countDocuments());
            List<String> names = copy.listIndexes().map(i -> i.getString("name")).into(new ArrayList<>());
            assertTrue(names.contains("customer_1"), names::toString);

            // Pasted again onto that collection, skipping clashing _ids: the message counts the one written
            orders.insertOne(new Document("_id", 3).append("customer", "c"));
            navigator.getTreeViewer().setSelection(
                    new StructuredSelection(node.findDatabase("archive").findCollection("orders")), true);
            pressOkWhenOpen(display, "Copy Collection", "SKIP");
            navigator.pasteCollections();
            List<Operation> operations = window.getViewerState().getOperations();
            Operation paste = operations.get(operations.size() - 1).getChildren().get(0);
            while (System.currentTimeMillis() < end + 15000 && !paste.isDone()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            assertEquals(3, copy.countDocuments());
            assertTrue(paste.getLabel().getString().endsWith("  1 documents copied"), paste.getLabel()::getString);
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    /** The navigator lists a collection's indexes below it, and keeps a database added empty. */
    @Test
    void navigatorListsIndexesAndKeepsAddedDatabase() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Shell shell = new Shell(Display.getDefault());
        try {
            client.getDatabase("shop").getCollection("orders").createIndex(new Document("customer", 1));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            window.createContents();
            ServerNode node = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(node)));
            ITreeContentProvider content = (ITreeContentProvider) window.getNavigator().getTreeViewer().getContentProvider();

            Object folder = content.getChildren(node.findDatabase("shop").findCollection("orders"))[0];
            List<String> indexes = Arrays.stream(content.getChildren(folder)).map(i -> ((ItemNode) i).getIndexName())
                    .collect(Collectors.toList());
            assertEquals(List.of("_id_", "customer_1"), indexes);

            window.createDatabase(node, "newdb");
            assertTrue(Arrays.asList(content.getChildren(node)).contains(node.findDatabase("newdb")));
        } finally {
            while (shell.getDisplay().readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    /** A copy waiting for an earlier one is running for the task registry until it has ended. */
    @Test
    void aStartedCopyIsRunningUnderItsViewStateUntilItEnds() throws Exception {
        // The operation reports its end on the display thread.
        Display display = Display.getDefault();
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        try {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
            Connection2 connection = new Connection2(new Connection3(), client);
            ServerNode node = new ServerNode(connection);
            CopyTask task = new CopyTask(null);
            task.setSourceConnection(connection);
            task.setSourceDatabase(node.findDatabase("shop"));
            task.setSourceCollection(node.findDatabase("shop").findCollection("orders"));
            task.setTargetConnection(connection);
            task.setTargetDatabase(node.findDatabase("shop"));
            task.setTargetCollectionName("orders_copy");
            CompletableFuture<Long> earlier = new CompletableFuture<>();
            Operation operation = new OperationManager().newOperation().title("Copy Collection").build();
            DocumentsViewState state = new CopyHelper(new OperationManager(), null, null).copyCollectionAfter(operation,
                    task, List.of(new CopyResult(new DocumentsViewState(), earlier)));
            assertFalse(TaskRegistry.isDone(state));
            earlier.complete(0L);
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end && !operation.isDone()) {
                Thread.sleep(20);
            }
            assertEquals(1, client.getDatabase("shop").getCollection("orders_copy").countDocuments());
            assertTrue(TaskRegistry.isDone(state));
        } finally {
            while (display.readAndDispatch()) {
            }
            client.close();
            server.shutdownNow();
        }
    }

    private static int indexCount(MongoCollection<Document> collection) {
        return collection.listIndexes().into(new ArrayList<>()).size();
    }

    /** Presses OK in the dialog of that title as soon as it is open, after choosing the clash mode if given. */
    private static void pressOkWhenOpen(Display display, String title, String clashMode) {
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell s : display.getShells()) {
                    if (title.equals(s.getText()) && s.getDefaultButton() != null) {
                        if (clashMode != null) {
                            Combo modes = (Combo) Arrays.stream(((Composite) ((Composite) s.getChildren()[0])
                                    .getChildren()[0]).getChildren()).filter(Combo.class::isInstance).findFirst().get();
                            modes.select(modes.indexOf(clashMode));
                        }
                        Button ok = s.getDefaultButton();
                        ok.notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
    }

    private static List<String> menuTexts(DataManager navigator) {
        Menu menu = navigator.getTree().getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        return Arrays.stream(menu.getItems()).map(MenuItem::getText).collect(Collectors.toList());
    }
}

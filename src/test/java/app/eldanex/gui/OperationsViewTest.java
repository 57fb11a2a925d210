package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.ServerNode;
import t3.utils.operations.Operation;

/**
 * File > Operations opens the operations view: it lists the program's own operations as they
 * start and finish (on a worker thread too), the open connections' current operations, and clears
 * finished ones with its tool item.
 */
class OperationsViewTest {

    @Test
    void operationsViewListsAndClearsOperations() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            window.createContents();
            window.showItems(new ArrayList<>(List.of(new ServerNode(new Connection2(new Connection3(), client)))));
            MenuItem file = Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().equals("&File"))
                    .findFirst().orElseThrow();
            MenuItem operations = Arrays.stream(file.getMenu().getItems())
                    .filter(i -> i.getText().startsWith("&Operations")).findFirst().orElseThrow();
            operations.notifyListeners(SWT.Selection, new Event());

            Operation export = window.getViewerState().newOperation().title("Export orders").start();
            Tree tree = (Tree) window.getPreferences().getChildren()[0];
            waitFor(display, () -> rows(tree).contains("Export orders"));
            waitFor(display, () -> rows(tree).stream().anyMatch(r -> r.startsWith("Current operations on")));

            ToolItem removeAll = Arrays.stream(((ToolBar) find(window.getPreferences().getParent())).getItems())
                    .filter(i -> "Remove all finished operations".equals(i.getToolTipText())).findFirst().orElseThrow();
            assertFalse(removeAll.getEnabled());
            // it finishes on a worker thread, as transfers do: the view hears of it on the display thread
            new Thread(() -> export.markDone("Exported 3 documents")).start();
            waitFor(display, removeAll::getEnabled);
            removeAll.notifyListeners(SWT.Selection, new Event());
            waitFor(display, () -> rows(tree).stream().noneMatch(r -> r.startsWith("Export orders")));
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    private static ToolBar find(org.eclipse.swt.widgets.Composite parent) {
        for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
            if (child instanceof ToolBar) {
                return (ToolBar) child;
            }
            if (child instanceof org.eclipse.swt.widgets.Composite) {
                ToolBar bar = find((org.eclipse.swt.widgets.Composite) child);
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    private static List<String> rows(Tree tree) {
        List<String> texts = new ArrayList<>();
        for (TreeItem item : tree.getItems()) {
            texts.add(item.getText());
        }
        return texts;
    }

    private static void waitFor(Display display, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}

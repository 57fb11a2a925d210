package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import eldanex.mongodb.app.AppController;

/**
 * The Connect action's dialog lists the saved connections under its filter box (a root's name in its
 * name column only); picking one gives it back to connect;
 * the Delete key deletes the selected one once confirmed, and the tree's context menu offers the
 * dialog's actions.
 */
class ConnectionManagerDialogTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
        System.setProperty("user.home", home.toString());
    }

    @Test
    void savedConnectionIsPickedToConnect() {
        final ConnectionManager2 manager = ConnectionManager2.getInstance();
        final Connection3 saved = manager.parseConnections("mongodb://127.0.0.1:27017").get(0).getKey();
        saved.setName("Local test server");
        manager.addConnection(saved);

        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        final ConnectionManagerDialog dialog = new ConnectionManagerDialog(shell, manager);
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            final ConnectionManagerView view = manager.getView();
            assertNotNull(view, "the open dialog's view");
            view.getViewer().expandAll();
            pump(display);
            final TreeItem row = find(view.getTree().getItems(), "Local test server");
            assertNotNull(row, "the saved connection is listed");
            assertTrue(view.getTree().getParent().getLocation().y > view.getChildren()[0].getLocation().y,
                    "the filter box is above the tree");
            assertEquals("", view.getTree().getItems()[0].getText(1), "a root names itself in the name column only");

            view.getTree().setSelection(row);
            view.getTree().notifyListeners(SWT.Selection, null);
            dialog.okPressed();

            assertEquals(Window.OK, dialog.getReturnCode());
            assertEquals(saved.getId(), dialog.getResult().getId());
        } finally {
            dialog.close();
            shell.dispose();
        }
    }

    @Test
    void deleteKeyDeletesTheSelectedConnection() {
        final ConnectionManager2 manager = ConnectionManager2.getInstance();
        final Connection3 gone = manager.parseConnections("mongodb://127.0.0.1:27018").get(0).getKey();
        gone.setName("Old test server");
        manager.addConnection(gone);

        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        final AppWindow window = AppWindow.create(shell);
        new AppController(window);
        window.createContents();
        // File > Connect... opens this dialog
        assertTrue(Arrays.stream(shell.getMenuBar().getItems()[0].getMenu().getItems())
                .filter(i -> i.getText().startsWith("Co&nnect")).findFirst().orElseThrow().isEnabled());
        final ConnectionManagerDialog dialog = new ConnectionManagerDialog(shell, manager);
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            final ConnectionManagerView view = manager.getView();
            view.getViewer().expandAll();
            pump(display);
            view.getTree().setSelection(find(view.getTree().getItems(), "Old test server"));
            view.getTree().getMenu().notifyListeners(SWT.Show, new Event());
            assertEquals(List.of("&New Connection...", "&Edit...", "&Connect", "&Delete"),
                    Arrays.stream(view.getTree().getMenu().getItems()).map(MenuItem::getText).toList());

            display.timerExec(300, () -> Arrays.stream(display.getShells())
                    .filter(s -> "Delete Connection".equals(s.getText())).forEach(s -> s.getDefaultButton()
                            .notifyListeners(SWT.Selection, new Event())));
            final Event delete = new Event();
            delete.keyCode = SWT.DEL;
            view.getTree().notifyListeners(SWT.KeyDown, delete);
            view.getViewer().expandAll();
            pump(display);
            assertNull(manager.findById(gone.getId()), "deleted");
            assertNull(find(view.getTree().getItems(), "Old test server"), "no longer listed");
        } finally {
            dialog.close();
            shell.dispose();
        }
    }

    private static TreeItem find(TreeItem[] items, String text) {
        final List<TreeItem> all = new ArrayList<>(List.of(items));
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getText().contains(text)) {
                return all.get(i);
            }
            all.addAll(List.of(all.get(i).getItems()));
        }
        return null;
    }

    private static void pump(Display display) {
        for (int i = 0; i < 20; i++) {
            while (display.readAndDispatch()) {
                // handle pending events
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}

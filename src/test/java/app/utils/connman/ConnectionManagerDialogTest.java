package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Connect action's dialog lists the saved connections; picking one gives it back to connect.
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

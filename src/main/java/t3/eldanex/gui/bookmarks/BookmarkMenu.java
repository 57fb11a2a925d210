package t3.eldanex.gui.bookmarks;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills a drop-down menu with an editor's recent files; picking one opens it in the editor.
 */
public final class BookmarkMenu {

    private BookmarkMenu() {
    }

    public static void fill(Menu menu, BookmarkStore store, FileOpener opener) {
        List<String> paths = store.getPaths();
        // An empty list still gets a disabled item, so the drop-down never opens blank.
        if (paths.isEmpty()) {
            MenuItem empty = new MenuItem(menu, SWT.PUSH);
            empty.setText("No recent files");
            empty.setEnabled(false);
            return;
        }
        for (String path : paths) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            // SWT reads a single & as a mnemonic marker; doubling it shows the ampersand in the
            // path.
            item.setText(path.replace("&", "&&"));
            item.addSelectionListener(new OpenFileListener(opener, path));
        }
    }
}

package t3.utils.bookmark.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.sqltab.SqlBookmarkEntry;
import app.eldanex.gui.sqltab.SqlHistoryStore;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.FolderEntry;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.utils.collectionview.QueryBookmark;

/**
 * The SQL tab's history dialog lists the statements run, narrows them with the filter, and hands
 * the chosen one to the tab as a query that is not a saved one.
 */
class BookmarkOwnerTest {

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
            if (child instanceof Composite) {
                find((Composite) child, type, found);
            }
        }
        return found;
    }

    @Test
    void historyQueryIsFilteredAndLoaded() throws Exception {
        Field f = SqlHistoryStore.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        SqlHistoryStore history = SqlHistoryStore.getInstance();
        history.clearItems();
        history.add(new SqlBookmarkEntry("select * from users", Instant.ofEpochMilli(1000)));
        history.add(new SqlBookmarkEntry("select sum(qty) from orders", Instant.ofEpochMilli(2000)));

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        List<Bookmark> loaded = new ArrayList<>();
        List<Boolean> existing = new ArrayList<>();
        BookmarkOwner dialog = new BookmarkOwner(shell, QueryContext.SQL_TAB, QueryTabType.HISTORY,
                Optional.empty(), history, ItemManager.QUERY_ITEMS,
                (Bookmark item, Boolean saved) -> {
                    loaded.add(item);
                    existing.add(saved);
                }, null, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            Shell dialogShell = dialog.getShell();
            find(dialogShell, Text.class, new ArrayList<>()).get(0).setText("orders");
            Table historyTable = find(dialogShell, Table.class, new ArrayList<>()).stream()
                    .filter(Control::isVisible).findFirst().orElseThrow();
            assertEquals(1, historyTable.getItemCount());
            historyTable.setSelection(0);
            historyTable.notifyListeners(SWT.Selection, null);

            Button load = find(dialogShell, Button.class, new ArrayList<>()).stream()
                    .filter(b -> "Load".equals(b.getText())).findFirst().orElseThrow();
            load.notifyListeners(SWT.Selection, null);

            assertEquals(1, loaded.size());
            assertEquals("select sum(qty) from orders", loaded.get(0).getText());
            assertFalse(existing.get(0));
        } finally {
            dialog.close();
            shell.dispose();
        }
    }

    private static TreeItem item(TreeItem[] items, String text) {
        for (TreeItem item : items) {
            TreeItem found = text.equals(item.getText()) ? item : item(item.getItems(), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static QueryBookmark query(String name, FolderEntry folder) {
        QueryBookmark q = new QueryBookmark(new Document(QueryBookmark.queryType().getSpecificTypeString(), "{}").toJson());
        q.setName(name);
        q.setFolderId(folder.getId());
        assertTrue(ItemManager.saveBookmark(q, false));
        return q;
    }

    @Test
    void typingInTheFilterKeepsTheSavedQueryTheUserPicked() {
        FolderEntry folder = new FolderEntry("Reports", Instant.now());
        folder.setParentId(ItemManager.getRootId());
        assertTrue(ItemManager.addItem(folder, false));
        QueryBookmark first = query("Big orders", folder);
        query("Late orders", folder);

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        BookmarkOwner dialog = new BookmarkOwner(shell, QueryContext.EXPORT_QUERY_TAB, QueryTabType.BOOKMARK,
                Optional.of(first), null, ItemManager.FIND, (Bookmark item, Boolean saved) -> { }, null, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            Shell dialogShell = dialog.getShell();
            Tree tree = find(dialogShell, Tree.class, new ArrayList<>()).get(0);
            assertEquals("Big orders", tree.getSelection()[0].getText());
            tree.setSelection(item(tree.getItems(), "Late orders"));
            tree.notifyListeners(SWT.Selection, null);

            find(dialogShell, Text.class, new ArrayList<>()).get(0).setText("late");

            assertEquals("Late orders", tree.getSelection()[0].getText());
        } finally {
            dialog.close();
            shell.dispose();
        }
    }
}

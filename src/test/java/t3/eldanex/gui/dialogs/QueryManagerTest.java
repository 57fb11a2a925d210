package t3.eldanex.gui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.explorer.tree.SavedQueryNode;
import app.explorer.tree.TreeNode;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.FolderEntry;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.utils.collectionview.QueryBookmark;

/**
 * The query manager shows two saved queries in their folder; one is renamed and moved to the top
 * through Edit, which changes only that query, and Open on the other stops at the licence check
 * (refused here), telling the user so.
 */
class QueryManagerTest {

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

    private static List<String> childNames(TreeNode node) {
        List<String> names = new ArrayList<>();
        for (Object child : node.getChildNodes()) {
            names.add(((TreeNode) child).getName());
        }
        return names;
    }

    @Test
    void savedQueriesAreListedRenamedAndOpened() {
        FolderEntry folder = new FolderEntry("Reports", Instant.now());
        folder.setParentId(ItemManager.getRootId());
        assertTrue(ItemManager.addItem(folder, false));
        QueryBookmark first = query("Big orders", "{\"qty\": {\"$gt\": 10}}", folder);
        query("Late orders", "{\"late\": true}", folder);

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        QueryManagerDialog manager = new QueryManagerDialog(shell);
        manager.setBlockOnOpen(false);
        manager.open();
        List<String> seen = new ArrayList<>();
        // Answers the dialogs the manager opens: renames and moves to the top in the edit dialog,
        // notes others and closes them
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                for (Shell open : display.getShells()) {
                    if (open == shell || open == manager.getShell() || open.isDisposed() || !open.isVisible()) {
                        continue;
                    }
                    seen.add(open.getText());
                    if (open.getText().startsWith("Save ")) {
                        Text name = find(open, Text.class, new ArrayList<>()).get(0);
                        name.setText("Big orders 2024");
                        Tree folders = find(open, Tree.class, new ArrayList<>()).get(0);
                        folders.setSelection(folders.getItem(0));
                        find(open, Button.class, new ArrayList<>()).stream()
                                .filter(b -> "&Save".equals(b.getText())).findFirst().orElseThrow()
                                .notifyListeners(SWT.Selection, null);
                    } else {
                        open.close();
                    }
                }
                if (!manager.getShell().isDisposed()) {
                    display.timerExec(100, this);
                }
            }
        };
        try {
            TreeNode reports = manager.selector.bookmarkTree.getVisibleItems().stream()
                    .filter(n -> "Reports".equals(n.getName())).findFirst().orElseThrow();
            assertEquals(List.of("Big orders", "Late orders"), childNames(reports).stream().sorted().toList());

            display.timerExec(100, answer);
            ToolItem[] tools = manager.menuTarget.getItems();
            manager.selector.selectById(first.getId());
            tools[1].notifyListeners(SWT.Selection, null);   // Edit
            Bookmark renamed = ItemManager.findById(first.getId());
            assertEquals("Big orders 2024", renamed.getName());
            List<TreeNode> folders = manager.selector.bookmarkTree.getVisibleItems();
            assertEquals(List.of("My saved queries (2)", "Reports"), folders.stream().map(TreeNode::getName).toList());
            assertEquals(List.of("Big orders 2024", "Reports"), childNames(folders.get(0)).stream().sorted().toList());
            reports = folders.get(1);
            assertEquals(List.of("Late orders"), childNames(reports));

            SavedQueryNode late = (SavedQueryNode) reports.getChildNodes().stream()
                    .filter(n -> "Late orders".equals(((TreeNode) n).getName())).findFirst().orElseThrow();
            manager.selector.selectNode(late);
            tools[0].notifyListeners(SWT.Selection, null);   // Open
            assertTrue(seen.stream().anyMatch(t -> t.contains("aved queries")), seen.toString());
        } finally {
            manager.close();
            shell.dispose();
        }
    }
}

package t3.utils.bookmark.manager.ui;

import java.util.function.BiConsumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.explorer.tree.SavedQueryNode;
import app.explorer.tree.TreeNode;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.FolderEntry;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.eldanex.gui.dialogs.SavedQueryFolderTree;
import t3.utils.bookmark.ui.QueryContext;

/**
 * Moves a saved query or folder into a folder that the user picks.
 */
public final class FolderPicker {

    private FolderPicker() {
    }

    /**
     * Asks for the target folder and moves the node's saved query or folder there; the consumer
     * hears whether it was moved and the target folder.
     */
    public static void selectTarget(TreeNode node, Shell shell, BiConsumer<Boolean, FolderEntry> consumer) {
        if (!(node instanceof SavedQueryNode item)) {
            consumer.accept(false, null);
            return;
        }
        Bookmark bookmark = item.getBookmark();
        FolderEntry[] picked = new FolderEntry[1];
        Dialog dialog = new Dialog(shell) {
            private SavedQueryFolderTree folders;

            @Override
            protected void configureShell(Shell newShell) {
                super.configureShell(newShell);
                newShell.setText("Move " + bookmark.getSafeName());
                newShell.setSize(360, 420);
            }

            @Override
            protected Control createDialogArea(Composite parent) {
                Composite area = (Composite) super.createDialogArea(parent);
                area.setLayout(new GridLayout(1, false));
                folders = new SavedQueryFolderTree(area, QueryContext.BOOKMARK_MANAGER);
                folders.selectFolder(bookmark.getFolderId() == null ? null : ItemManager.findFolder(bookmark.getFolderId()), false);
                return area;
            }

            @Override
            protected void okPressed() {
                TreeNode target = folders.getSelectedNode();
                picked[0] = target instanceof SavedQueryNode f && f.isFolder() ? (FolderEntry) f.getBookmark()
                        : ItemManager.getRootFolder();
                super.okPressed();
            }
        };
        FolderEntry folder;
        if (dialog.open() != Window.OK || (folder = picked[0]) == null || isWithin(folder, bookmark)) {
            consumer.accept(false, null);
            return;
        }
        bookmark.setFolderId(folder.getId());
        bookmark.markUpdated();
        consumer.accept(ItemManager.saveBookmark(bookmark, false), folder);
    }

    private static boolean isWithin(FolderEntry folder, Bookmark bookmark) {
        var id = folder.getId();
        while (id != null) {
            if (id.equals(bookmark.getId())) {
                return true;
            }
            var parent = ItemManager.findFolder(id);
            id = parent == null ? null : parent.getFolderId();
        }
        return false;
    }
}

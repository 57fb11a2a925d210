package app.explorer.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.FolderEntry;
import t3.eldanex.gui.bookmarks.ItemManager;

/**
 * Listener for drop actions of the tree view: takes the text that {@link ConnectionDragListener}
 * sets (the controller's prefix, then the dragged resource keys, joined by "_") and moves the saved
 * queries with those keys into the folder dropped on. Text from another tree (another prefix) is
 * refused.
 */
class ConnectionDropListener extends ViewerDropAdapter {

    final TreeDndController controller;

    ConnectionDropListener(TreeDndController controller, TreeViewer viewer) {
        super(viewer);
        this.controller = controller;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        return TextTransfer.getInstance().isSupportedType(transferType) && target instanceof TreeNode node && targetFolderId(node) != null;
    }

    @Override
    public boolean performDrop(Object data) {
        if (!(data instanceof String text) || !(getCurrentTarget() instanceof TreeNode target)) {
            return false;
        }
        String head = controller.prefix + "_";
        if (!text.startsWith(head)) {
            return false;
        }
        UUID folderId = targetFolderId(target);
        if (folderId == null) {
            return false;
        }
        List<Bookmark> moved = new ArrayList<>();
        for (String key : text.substring(head.length()).split("_")) {
            Bookmark item = findItem(key);
            // A folder is never moved into itself or into one of its subfolders.
            if (item != null && !folderId.equals(item.getId()) && !isWithin(folderId, item.getId())) {
                item.setParentId(folderId);
                if (ItemManager.saveBookmark(item, false)) {
                    moved.add(item);
                }
            }
        }
        controller.viewer.refresh();
        return !moved.isEmpty();
    }

    /**
     * The folder a drop on the node goes to: the node itself when it is a folder of saved queries,
     * else the saved-query folder of its root.
     */
    private static UUID targetFolderId(TreeNode node) {
        if (node instanceof SavedQueryNode entry && entry.isFolder()) {
            return entry.getBookmark().getId();
        }
        TreeNode root = node.getRoot();
        FolderEntry folder = root instanceof ConnectionRoot connectionRoot ? TreeDndController.folderFor(connectionRoot) : null;
        return folder == null ? null : folder.getId();
    }

    /**
     * Whether the folder with the given id is the item with the ancestor id or lies below it.
     */
    private static boolean isWithin(UUID folderId, UUID ancestorId) {
        UUID id = folderId;
        while (id != null) {
            if (ancestorId.equals(id)) {
                return true;
            }
            Bookmark current = ItemManager.findById(id);
            id = current == null ? null : current.getFolderId();
        }
        return false;
    }

    private static Bookmark findItem(String key) {
        try {
            return ItemManager.findById(UUID.fromString(key));
        } catch (IllegalArgumentException e) {
            Logger.debug("Dropped key {} names no saved query", key);
            return null;
        }
    }
}

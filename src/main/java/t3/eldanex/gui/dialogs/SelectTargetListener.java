/*
 * Lets the user move the query manager's selection to a folder picked in `FolderPicker`. The
 * listener re-selects the current node, opens the picker with a callback that records a confirmed
 * folder, and then selects that folder by id. Nothing happens when there is no selector or no
 * selected node.
 */
package t3.eldanex.gui.dialogs;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import app.explorer.tree.TreeNode;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.FolderEntry;
import t3.utils.bookmark.manager.ui.FolderPicker;

class SelectTargetListener extends SelectionAdapter {

    final QueryManagerDialog owner;

    SelectTargetListener(QueryManagerDialog enterQueryPage) {
        this.owner = enterQueryPage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.selector != null) {
            TreeNode node = owner.selector.getSelectedNode();

            // The lambda cannot assign a local variable, so the `AtomicReference` carries the
            // picked folder out of the callback.
            AtomicReference<Bookmark> folderRef = new AtomicReference<>();

            if (node != null) {
                owner.selector.selectNode(node);
                BiConsumer<Boolean, FolderEntry> consumer = (ok, folderEntry) -> {
                    if (ok) {
                        folderRef.set(folderEntry);
                    }
                };
                FolderPicker.selectTarget(node, AppWindow.getShell(), consumer);
            }

            // This read sees a folder only if the picker has called the consumer with `ok` true
            // before `selectTarget` returned.
            if (folderRef.get() != null) {
                owner.selector.selectById(folderRef.get().getId());
            }
        }
    }
}

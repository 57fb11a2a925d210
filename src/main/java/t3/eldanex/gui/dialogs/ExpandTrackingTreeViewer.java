/*
 * A tree viewer that reports each expand and collapse of a `TreeNode` item to the owning
 * `SavedQueryFolderTree`'s `treeState`. Each handler updates the state first and then lets
 * `TreeViewer` do its normal expand or collapse work, so the viewer's own behaviour is unchanged.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.explorer.tree.TreeNode;

class ExpandTrackingTreeViewer extends TreeViewer {
    final SavedQueryFolderTree owner;

    ExpandTrackingTreeViewer(SavedQueryFolderTree savedQueryFolderTree, Tree tree) {
        super(tree);
        this.owner = savedQueryFolderTree;
    }

    @Override
    protected void handleTreeExpand(TreeEvent event) {
        Widget item = event.item;
        if (item instanceof TreeItem) {
            Object data = ((TreeItem) item).getData();
            // Items whose data is not a `TreeNode` still expand normally but are not recorded.
            // `owner.treeState` must be non-null by the time the user can expand items.
            if (data instanceof TreeNode) {
                TreeNode node = (TreeNode) data;
                owner.treeState.onExpanded(node);
            }
        }
        super.handleTreeExpand(event);
    }

    @Override
    protected void handleTreeCollapse(TreeEvent event) {
        Widget item = event.item;
        if (item instanceof TreeItem) {
            Object data = ((TreeItem) item).getData();
            if (data instanceof TreeNode) {
                TreeNode node = (TreeNode) data;
                owner.treeState.onCollapsed(node);
            }
        }

        super.handleTreeCollapse(event);
    }
}

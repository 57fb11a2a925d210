package app.explorer.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Listener for drag actions
 *
 */
class ConnectionDragListener extends DragSourceAdapter {

    final List selectedNames = new ArrayList<>();
    final TreeDndController treeView;

    ConnectionDragListener(TreeDndController treeView) {
        this.treeView = treeView;
    }

    @Override
    public void dragStart(DragSourceEvent e) {
        // Cleared on each drag so names from an earlier selection never reach the data.
        selectedNames.clear();

        TreeNode lastNode = null;
        for (TreeNode n : (List<TreeNode>)treeView.viewer.getStructuredSelection().toList()) {

            String name = treeView.keyOf(n);

            // If this name cannot be dragged, or the node is not the same class as
            // the previous node, then do not perform the drag operation.
            if ((lastNode != null && !lastNode.getClass().equals(n.getClass())) || name == null) {
                selectedNames.clear();
                e.doit = false;
                return;
            }

            selectedNames.add(name);
            lastNode = n;
        }

        // An empty selection cancels the drag.
        e.doit = !selectedNames.isEmpty();
    }

    public void dragSetData(DragSourceEvent e) {
        if (TextTransfer.getInstance().isSupportedType(e.dataType)) {
            // Prefix then names joined by "_", e.g. prefix "c" with names "a" and "b" gives
            // "c_a_b".
            e.data = treeView.prefix + "_" + String.join("_", selectedNames);
        }
    }
}

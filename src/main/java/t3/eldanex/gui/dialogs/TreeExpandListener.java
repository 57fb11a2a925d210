/*
 * Tree-viewer listener for an AbstractTargetDialog: expanding a node also selects it through the
 * owner's selectItem. Collapsing a node does nothing.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class TreeExpandListener implements ITreeViewerListener {
    final AbstractTargetDialog owner;

    TreeExpandListener(AbstractTargetDialog abstracttargetdialog) {
        super();
        owner = abstracttargetdialog;
    }

    public void treeCollapsed(TreeExpansionEvent treeexpansionevent) {
    }

    public void treeExpanded(TreeExpansionEvent treeexpansionevent) {
        // The expanded element itself is passed in, so the selection follows whichever node the
        // user opened.
        owner.selectItem(treeexpansionevent.getElement());
    }
}
